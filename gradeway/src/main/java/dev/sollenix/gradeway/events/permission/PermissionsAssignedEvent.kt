/*
 * Serializable PostEvent recording which permission flags an actor assigned to a subject,
 * mirroring the cancellable assign event's fields.
 */
package dev.sollenix.gradeway.events.permission

import dev.sollenix.gradeway.audit.Actor
import dev.sollenix.gradeway.event.EventSubject
import dev.sollenix.gradeway.event.PostEvent
import kotlinx.serialization.Serializable

@Serializable
class PermissionsAssignedEvent(
    val actor: Actor,
    val subject: EventSubject,
    val permissions: Map<String, Boolean>,
) : PostEvent()
