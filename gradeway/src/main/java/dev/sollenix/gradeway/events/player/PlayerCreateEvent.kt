package dev.sollenix.gradeway.events.player

import dev.sollenix.gradeway.audit.Actor
import dev.sollenix.gradeway.event.Event
import dev.sollenix.gradeway.spec.PlayerCreateSpec

/**
 * Fired before a player record is created.
 *
 * [spec] describes the player that is about to be created.
 *
 * Cancel to prevent the player from being created.
 */
public class PlayerCreateEvent(
    public val actor: Actor,
    public val spec: PlayerCreateSpec,
) : Event<Event.CancelledResult>(Event.CancelledResult.Allow)
