/*
 * Describes a finished role rename: who made it, which role, and the role's old and new names.
 */
package dev.sollenix.gradeway.events.role

import dev.sollenix.gradeway.audit.Actor
import dev.sollenix.gradeway.event.PostEvent
import dev.sollenix.gradeway.serialization.UUIDSerializer
import java.util.UUID
import kotlinx.serialization.Serializable

/**
 * The roleId is serialized through UUIDSerializer.
 */
@Serializable
class RoleRenamedEvent(
    val actor: Actor,
    @Serializable(with = UUIDSerializer::class) val roleId: UUID,
    val from: String,
    val to: String
) : PostEvent()
