/*
 * Cancellable event for an actor setting a player's weight to a new value; its result starts as
 * Allow.
 */
package dev.sollenix.gradeway.events.player

import dev.sollenix.gradeway.audit.Actor
import dev.sollenix.gradeway.entity.player.PlayerEntity
import dev.sollenix.gradeway.event.Event

class PlayerWeightChangeEvent(
    val actor: Actor,
    val player: PlayerEntity,
    val weight: Int,
) : Event<Event.CancelledResult>(Event.CancelledResult.Allow)
