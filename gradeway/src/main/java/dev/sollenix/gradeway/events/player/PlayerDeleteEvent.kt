package dev.sollenix.gradeway.events.player

import dev.sollenix.gradeway.audit.Actor
import dev.sollenix.gradeway.entity.player.PlayerEntity
import dev.sollenix.gradeway.event.Event

/**
 * Fired before a player record is deleted.
 *
 * [player] is the [dev.sollenix.gradeway.entity.player.PlayerEntity] about to be deleted.
 *
 * Cancel to prevent deletion.
 */
public class PlayerDeleteEvent(
    public val actor: Actor,
    public val player: PlayerEntity,
) : Event<Event.CancelledResult>(Event.CancelledResult.Allow)
