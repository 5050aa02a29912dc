/*
 * Serializable record that a role's default flag was set or cleared, naming who changed it and
 * which role.
 */
package dev.sollenix.gradeway.events.role

import dev.sollenix.gradeway.audit.Actor
import dev.sollenix.gradeway.event.PostEvent
import dev.sollenix.gradeway.serialization.UUIDSerializer
import kotlinx.serialization.Serializable
import java.util.UUID

@Serializable
class RoleDefaultChangedEvent(
    val actor: Actor,
    @Serializable(UUIDSerializer::class)
    val roleId: UUID,
    val isDefault: Boolean
) : PostEvent()
