/*
 * Records, after the fact, that the expiry of a player's role changed. It is a serializable
 * post-event that names the actor and refers to the player and role by id.
 */
package dev.sollenix.gradeway.events.player

import dev.sollenix.gradeway.audit.Actor
import dev.sollenix.gradeway.event.PostEvent
import dev.sollenix.gradeway.serialization.InstantSerializer
import dev.sollenix.gradeway.serialization.UUIDSerializer
import java.time.Instant
import java.util.UUID
import kotlinx.serialization.Serializable

/**
 * from may be null, but to is always set, so every change ends at a concrete instant.
 */
@Serializable
class PlayerRoleExpiryChangedEvent(
    val actor: Actor,
    @Serializable(with = UUIDSerializer::class)
    val playerId: UUID,
    @Serializable(with = UUIDSerializer::class)
    val roleId: UUID,
    @Serializable(with = InstantSerializer::class)
    val from: Instant?,
    @Serializable(with = InstantSerializer::class)
    val to: Instant,
) : PostEvent()
