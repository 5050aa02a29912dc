/*
 * Holds the actor, player, track and roles of a promotion, for listeners to inspect before it
 * applies.
 */
package dev.sollenix.gradeway.events.track

import dev.sollenix.gradeway.audit.Actor
import dev.sollenix.gradeway.entity.player.PlayerEntity
import dev.sollenix.gradeway.entity.role.RoleEntity
import dev.sollenix.gradeway.entity.track.TrackEntity
import dev.sollenix.gradeway.event.Event

/**
 * from is nullable, unlike in PlayerDemoteEvent, so the event can be raised with no starting role;
 * the result begins as Allow.
 */
class PlayerPromoteEvent(
    val actor: Actor,
    val player: PlayerEntity,
    val track: TrackEntity,
    val from: RoleEntity?,
    val to: RoleEntity,
) : Event<Event.CancelledResult>(defaultResult = Event.CancelledResult.Allow)
