/*
 * Serializable post-event that records a permission node's type change by UUID, not by entity, and
 * keeps both the previous and the new type alongside the actor who made the change.
 */
package dev.sollenix.gradeway.events.permission

import dev.sollenix.gradeway.audit.Actor
import dev.sollenix.gradeway.entity.permission.PermissionEntity
import dev.sollenix.gradeway.event.PostEvent
import dev.sollenix.gradeway.serialization.UUIDSerializer
import kotlinx.serialization.Serializable
import java.util.UUID

@Serializable
class PermissionNodeTypeChangedEvent(
    val actor: Actor,
    @Serializable(with = UUIDSerializer::class) val permissionId: UUID,
    val from: PermissionEntity.Type,
    val to: PermissionEntity.Type
) : PostEvent()
