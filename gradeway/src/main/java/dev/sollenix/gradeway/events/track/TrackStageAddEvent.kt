package dev.sollenix.gradeway.events.track

import dev.sollenix.gradeway.audit.Actor
import dev.sollenix.gradeway.entity.role.RoleEntity
import dev.sollenix.gradeway.entity.track.TrackEntity
import dev.sollenix.gradeway.event.Event

/**
 * Cancellable. Fired before a stage role is added to a track.
 */
class TrackStageAddEvent(
    val actor: Actor,
    val track: TrackEntity,
    val role: RoleEntity,
) : Event<Event.CancelledResult>(Event.CancelledResult.Allow)
