package dev.sollenix.gradeway.events.permission

import dev.sollenix.gradeway.audit.Actor
import dev.sollenix.gradeway.entity.permission.PermissionEntity
import dev.sollenix.gradeway.event.PostEvent
import dev.sollenix.gradeway.serialization.UUIDSerializer
import kotlinx.serialization.Serializable
import java.util.UUID

/**
 * Fires after a permission node is created.
 */
@Serializable
class PermissionNodeCreatedEvent(
    val actor: Actor,
    @Serializable(with = UUIDSerializer::class) val permissionId: UUID,
    val value: String,
    val type: PermissionEntity.Type,
) : PostEvent()
