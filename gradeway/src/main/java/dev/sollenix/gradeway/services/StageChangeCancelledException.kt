/*
 * Internal unchecked exception marking stage-move cancellation.
 */
package dev.sollenix.gradeway.services

internal class StageChangeCancelledException : RuntimeException("A role change of the stage move was cancelled")
