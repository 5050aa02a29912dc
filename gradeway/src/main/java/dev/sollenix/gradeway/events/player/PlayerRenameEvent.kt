/*
 * Holds a proposed rename of a player entity to a new name as a cancellable event whose result
 * starts as CancelledResult.Allow.
 */
package dev.sollenix.gradeway.events.player

import dev.sollenix.gradeway.audit.Actor
import dev.sollenix.gradeway.entity.player.PlayerEntity
import dev.sollenix.gradeway.event.Event
import dev.sollenix.gradeway.event.Event.CancelledResult

class PlayerRenameEvent(val actor : Actor, val player: PlayerEntity, val name: String) :
    Event<CancelledResult>(CancelledResult.Allow)
