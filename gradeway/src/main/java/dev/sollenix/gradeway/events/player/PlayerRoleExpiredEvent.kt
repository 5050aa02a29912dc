package dev.sollenix.gradeway.events.player

import dev.sollenix.gradeway.audit.Actor
import dev.sollenix.gradeway.event.PostEvent
import dev.sollenix.gradeway.serialization.InstantSerializer
import dev.sollenix.gradeway.serialization.UUIDSerializer
import java.time.Instant
import java.util.UUID
import kotlinx.serialization.Serializable

/**
 * Fired when a time-limited role assignment of [playerId] expires.
 * This is a [PostEvent] (observe-only).
 */
@Serializable
public class PlayerRoleExpiredEvent(
    public val actor: Actor,
    @Serializable(UUIDSerializer::class)
    public val playerId: UUID,
    @Serializable(UUIDSerializer::class)
    public val roleId: UUID,
    @Serializable(InstantSerializer::class)
    public val expiredAt: Instant
) : PostEvent()
