package dev.sollenix.gradeway.events.player

import dev.sollenix.gradeway.audit.Actor
import dev.sollenix.gradeway.event.PostEvent
import dev.sollenix.gradeway.serialization.UUIDSerializer
import kotlinx.serialization.Serializable
import java.util.UUID

/**
 * Fired after a player record is successfully deleted. Post-event — cannot block.
 */
@Serializable
public class PlayerDeletedEvent(
    public val actor: Actor,
    @Serializable(with = UUIDSerializer::class)
    public val playerId: UUID,
    public val name: String,
) : PostEvent()
