/*
 * A serializable record of a change to a player's primary role: who acted, the player's UUID, and
 * the previous and new role UUIDs.
 */
package dev.sollenix.gradeway.events.player

import dev.sollenix.gradeway.audit.Actor
import dev.sollenix.gradeway.event.PostEvent
import dev.sollenix.gradeway.serialization.UUIDSerializer
import java.util.UUID
import kotlinx.serialization.Serializable

@Serializable
class PlayerPrimaryRoleChangedEvent(
    val actor : Actor,
    @Serializable(with = UUIDSerializer::class)
    val playerId : UUID,
    @Serializable(with = UUIDSerializer::class)
    val from : UUID? ,
    @Serializable(with = UUIDSerializer::class)
    val to : UUID?
) : PostEvent()
