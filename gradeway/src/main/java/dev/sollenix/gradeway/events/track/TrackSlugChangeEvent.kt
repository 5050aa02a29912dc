package dev.sollenix.gradeway.events.track

import dev.sollenix.gradeway.audit.Actor
import dev.sollenix.gradeway.entity.track.TrackEntity
import dev.sollenix.gradeway.event.Event

/**
 * Cancellable. Fired before a track's slug changes.
 * Subscribers may cancel the change. Carries the track entity and the
 * proposed new slug.
 */
class TrackSlugChangeEvent(
    val actor: Actor,
    val track: TrackEntity,
    val slug: String,
) : Event<Event.CancelledResult>(Event.CancelledResult.Allow)
