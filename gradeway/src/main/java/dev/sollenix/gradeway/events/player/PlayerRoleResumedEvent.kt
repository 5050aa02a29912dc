/*
 * Serializable post-event recording that an actor resumed a player's role, naming both by UUID
 * through custom serializers.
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
 * Unlike the removal event, it also carries an optional until instant, encoded through
 * InstantSerializer.
 */
@Serializable
class PlayerRoleResumedEvent(
    val actor: Actor,
    @Serializable(UUIDSerializer::class)
    val playerId: UUID,
    @Serializable(UUIDSerializer::class)
    val roleId: UUID,
    @Serializable(InstantSerializer::class)
    val until: Instant?,
) : PostEvent()
