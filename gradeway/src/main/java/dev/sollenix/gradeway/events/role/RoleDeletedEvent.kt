/*
 * Serializable record of a deleted role, keeping only its id and name instead of the RoleEntity
 * the non-serializable RoleDeleteEvent carries.
 */
package dev.sollenix.gradeway.events.role

import dev.sollenix.gradeway.audit.Actor
import dev.sollenix.gradeway.event.PostEvent
import dev.sollenix.gradeway.serialization.UUIDSerializer
import kotlinx.serialization.Serializable
import java.util.UUID

@Serializable
class RoleDeletedEvent(
    val actor: Actor,
    @Serializable(UUIDSerializer::class)
    val roleId: UUID,
    val name: String
) : PostEvent()
