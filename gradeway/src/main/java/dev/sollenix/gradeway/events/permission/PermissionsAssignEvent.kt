/*
 * Event raised before permissions are assigned to a subject; its result begins as
 * CancelledResult.Allow, and permissions map names to booleans.
 */
package dev.sollenix.gradeway.events.permission

import dev.sollenix.gradeway.audit.Actor
import dev.sollenix.gradeway.event.Event
import dev.sollenix.gradeway.event.EventSubject

class PermissionsAssignEvent(
    val actor: Actor,
    val subject: EventSubject,
    val permissions: Map<String, Boolean>,
) : Event<Event.CancelledResult>(Event.CancelledResult.Allow)
