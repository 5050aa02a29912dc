/*
 * Empty marker interface that declares no members and adds no behaviour.
 */
package dev.sollenix.gradeway.event

interface EventCancelledError
