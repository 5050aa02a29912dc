/*
 * Holds the actor, player, track and the two roles of a demotion, for listeners to inspect and
 * possibly cancel.
 */
package dev.sollenix.gradeway.events.track

import dev.sollenix.gradeway.audit.Actor
import dev.sollenix.gradeway.entity.player.PlayerEntity
import dev.sollenix.gradeway.entity.role.RoleEntity
import dev.sollenix.gradeway.entity.track.TrackEntity
import dev.sollenix.gradeway.event.Event

/**
 * The result starts as CancelledResult.Allow and stays so unless a listener sets another value;
 * live entities are held, so no serializer is declared.
 */
class PlayerDemoteEvent(
    val actor: Actor,
    val player: PlayerEntity,
    val track: TrackEntity,
    val from: RoleEntity,
    val to: RoleEntity,
) : Event<Event.CancelledResult>(defaultResult = Event.CancelledResult.Allow)
