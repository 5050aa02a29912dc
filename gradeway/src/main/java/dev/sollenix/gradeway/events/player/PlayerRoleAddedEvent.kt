/*
 * Records, as a serializable observe-only PostEvent, that an actor added a role to a player, with
 * the player and role ids and an optional until instant.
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
 * kotlinx.serialization has no built-in serializers for UUID or Instant, so each field of those
 * types names its own serializer.
 */
@Serializable
public class PlayerRoleAddedEvent(
    public val actor: Actor,
    @Serializable(UUIDSerializer::class)
    public val playerId: UUID,
    @Serializable(UUIDSerializer::class)
    public val roleId: UUID,
    @Serializable(InstantSerializer::class)
    public val until: Instant?
) : PostEvent()
