/*
 * Describes a finished change of a role's weight: the actor, the role's UUID, and the old and new
 * weights.
 */
package dev.sollenix.gradeway.events.role

import dev.sollenix.gradeway.audit.Actor
import dev.sollenix.gradeway.event.PostEvent
import dev.sollenix.gradeway.serialization.UUIDSerializer
import java.util.UUID
import kotlinx.serialization.Serializable

/**
 * Holds only the role's UUID, not a RoleEntity.
 */
@Serializable
class RoleWeightChangedEvent(
    val actor: Actor,
    @Serializable(with = UUIDSerializer::class) val roleId: UUID,
    val from: Int,
    val to: Int
) : PostEvent()
