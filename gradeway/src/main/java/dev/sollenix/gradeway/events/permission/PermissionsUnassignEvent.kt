/*
 * Holds the actor, the subject and the permission strings to unassign, in an Event whose result
 * starts as CancelledResult.Allow.
 */
package dev.sollenix.gradeway.events.permission

import dev.sollenix.gradeway.audit.Actor
import dev.sollenix.gradeway.event.Event
import dev.sollenix.gradeway.event.EventSubject

class PermissionsUnassignEvent(
    val actor: Actor,
    val subject: EventSubject,
    val permissions: List<String>
): Event<Event.CancelledResult>(Event.CancelledResult.Allow)
