/*
 * Carries the actor, the subject and the cleared permission strings as a PostEvent that
 * kotlinx.serialization can encode.
 */
package dev.sollenix.gradeway.events.permission

import dev.sollenix.gradeway.audit.Actor
import dev.sollenix.gradeway.event.EventSubject
import dev.sollenix.gradeway.event.PostEvent
import kotlinx.serialization.Serializable

@Serializable
class PermissionsClearedEvent(
    val actor: Actor,
    val subject: EventSubject,
    val permissions: List<String>
): PostEvent()
