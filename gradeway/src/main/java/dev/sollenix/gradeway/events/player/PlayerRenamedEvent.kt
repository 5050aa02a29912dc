/*
 * A serializable record of a player rename that keeps the actor, the player's UUID, and the old
 * and new names as plain strings.
 */
package dev.sollenix.gradeway.events.player

import dev.sollenix.gradeway.audit.Actor
import dev.sollenix.gradeway.event.PostEvent
import dev.sollenix.gradeway.serialization.UUIDSerializer
import java.util.UUID
import kotlinx.serialization.Serializable

@Serializable
class PlayerRenamedEvent(
    val actor : Actor,
    @Serializable(with = UUIDSerializer::class)
    val playerId: UUID,
    val from : String,
    val to : String

) : PostEvent()
