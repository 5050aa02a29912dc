/*
 * Serializable post-event that records a deleted permission node by its UUID and string value, not
 * by entity, together with the acting actor.
 */
package dev.sollenix.gradeway.events.permission

import dev.sollenix.gradeway.audit.Actor
import dev.sollenix.gradeway.event.PostEvent
import dev.sollenix.gradeway.serialization.UUIDSerializer
import kotlinx.serialization.Serializable
import java.util.UUID

@Serializable
class PermissionNodeDeletedEvent(
    val actor: Actor,
    @Serializable(with = UUIDSerializer::class) val permissionId: UUID,
    val value: String
) : PostEvent()
