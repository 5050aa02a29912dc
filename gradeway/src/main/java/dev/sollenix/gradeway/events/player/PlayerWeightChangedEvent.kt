package dev.sollenix.gradeway.events.player

import dev.sollenix.gradeway.audit.Actor
import dev.sollenix.gradeway.event.PostEvent
import dev.sollenix.gradeway.serialization.UUIDSerializer
import java.util.UUID
import kotlinx.serialization.Serializable

/**
 * Posted after a player's weight is changed.
 *
 * @param actor the entity that made the change
 * @param playerId UUID of the player
 * @param from old weight
 * @param to new weight
 */
@Serializable
class PlayerWeightChangedEvent(
    val actor: Actor,
    @Serializable(with = UUIDSerializer::class)
    val playerId: UUID,
    val from: Int,
    val to: Int
): PostEvent()
