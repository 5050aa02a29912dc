package dev.sollenix.gradeway.events.track

import dev.sollenix.gradeway.audit.Actor
import dev.sollenix.gradeway.entity.track.TrackStageEntity
import dev.sollenix.gradeway.event.Event

/**
 * Emitted before a track stage is about to be removed from its track.
 */
class TrackStageRemoveEvent(
    val actor: Actor,
    val stage: TrackStageEntity
) : Event<Event.CancelledResult>(Event.CancelledResult.Allow)
