/*
 * Describes a permission node whose value changed from one string to another, recording the actor
 * and the permission's UUID.
 */
package dev.sollenix.gradeway.events.permission

import dev.sollenix.gradeway.audit.Actor
import dev.sollenix.gradeway.event.PostEvent
import dev.sollenix.gradeway.serialization.UUIDSerializer
import java.util.UUID
import kotlinx.serialization.Serializable

@Serializable
class PermissionNodeValueChangedEvent(
    val actor: Actor,
    @Serializable(with = UUIDSerializer::class)
    val permissionId: UUID,
    val from: String,
    val to: String,
) : PostEvent()
