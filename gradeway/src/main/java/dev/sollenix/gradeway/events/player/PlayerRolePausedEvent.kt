/*
 * Announces a role pause that has already happened, as a serializable post-event that reduces the
 * player and role to their ids.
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
 * The ids and pausedAt use custom serializers because kotlinx.serialization has no built-in
 * support for UUID or Instant.
 */
@Serializable
class PlayerRolePausedEvent(
    val actor: Actor,
    @Serializable(with = UUIDSerializer::class)
    val playerId: UUID,
    @Serializable(with = UUIDSerializer::class)
    val roleId: UUID,
    @Serializable(with = InstantSerializer::class)
    val pausedAt: Instant,
) : PostEvent()
