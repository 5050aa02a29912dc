/*
 * Event raised before a subject's permissions are cleared; unlike assignment, it has no permission
 * map, and its result starts as Allow.
 */
package dev.sollenix.gradeway.events.permission

import dev.sollenix.gradeway.audit.Actor
import dev.sollenix.gradeway.event.Event
import dev.sollenix.gradeway.event.EventSubject

class PermissionsClearEvent(
    val actor: Actor,
    val subject: EventSubject,
) : Event<Event.CancelledResult>(Event.CancelledResult.Allow)
