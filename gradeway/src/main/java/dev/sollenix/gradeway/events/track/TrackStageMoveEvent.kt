package dev.sollenix.gradeway.events.track

import dev.sollenix.gradeway.audit.Actor
import dev.sollenix.gradeway.entity.track.TrackStageEntity
import dev.sollenix.gradeway.event.Event

/**
 * Emitted when a track stage is about to be moved to another position.
 */
class TrackStageMoveEvent(
    val actor: Actor,
    val stage: TrackStageEntity,
    val position: Int
) : Event<Event.CancelledResult>(Event.CancelledResult.Allow)
