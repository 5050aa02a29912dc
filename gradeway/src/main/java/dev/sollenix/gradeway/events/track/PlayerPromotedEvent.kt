/*
 * Records a player's promotion on a track as a serializable post event, holding the actor, the
 * player and track IDs, and the role IDs before and after.
 */
package dev.sollenix.gradeway.events.track

import dev.sollenix.gradeway.audit.Actor
import dev.sollenix.gradeway.event.PostEvent
import dev.sollenix.gradeway.serialization.UUIDSerializer
import java.util.UUID
import kotlinx.serialization.Serializable

/**
 * Of the IDs, only fromRoleId may be null, and every UUID is written through UUIDSerializer.
 */
@Serializable
class PlayerPromotedEvent(
    val actor: Actor,
    @Serializable(with = UUIDSerializer::class) val playerId: UUID,
    @Serializable(with = UUIDSerializer::class) val trackId: UUID,
    @Serializable(with = UUIDSerializer::class) val fromRoleId: UUID?,
    @Serializable(with = UUIDSerializer::class) val toRoleId: UUID,
) : PostEvent()
