/*
 * Serializable PostEvent with the actor, subject and unassigned permission strings, the same
 * fields as PermissionsUnassignEvent but without its CancelledResult.
 */
package dev.sollenix.gradeway.events.permission

import dev.sollenix.gradeway.audit.Actor
import dev.sollenix.gradeway.event.EventSubject
import dev.sollenix.gradeway.event.PostEvent
import kotlinx.serialization.Serializable

@Serializable
class PermissionsUnassignedEvent(
    val actor: Actor,
    val subject: EventSubject,
    val permissions: List<String>
): PostEvent()
