/*
 * Records that an actor removed a role from a player, as a serializable post-event.
 */
package dev.sollenix.gradeway.events.player

import dev.sollenix.gradeway.audit.Actor
import dev.sollenix.gradeway.event.PostEvent
import dev.sollenix.gradeway.serialization.UUIDSerializer
import java.util.UUID
import kotlinx.serialization.Serializable

/**
 * Only UUIDs are kept, each encoded through UUIDSerializer.
 */
@Serializable
class PlayerRoleRemovedEvent(
    val actor: Actor,
    @Serializable(UUIDSerializer::class)
    val playerId: UUID,
    @Serializable(UUIDSerializer::class)
    val roleId: UUID,
) : PostEvent()
