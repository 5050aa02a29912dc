/*
 * Serializable post event recording who created a role and the role's id, name, weight and default
 * flag.
 */
package dev.sollenix.gradeway.events.role

import dev.sollenix.gradeway.audit.Actor
import dev.sollenix.gradeway.event.PostEvent
import dev.sollenix.gradeway.serialization.UUIDSerializer
import java.util.UUID
import kotlinx.serialization.Serializable

/**
 * The role id is encoded through UUIDSerializer.
 */
@Serializable
class RoleCreatedEvent(
	val actor: Actor,
	
	@Serializable(with = UUIDSerializer::class)
	val roleId: UUID,
	
	val name: String,
	val weight: Int,
	val isDefault: Boolean
) : PostEvent()
