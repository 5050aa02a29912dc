/*
 * An event carrying the actor and the TrackEntity for deleting a track, with its CancelledResult
 * starting at Allow.
 */
package dev.sollenix.gradeway.events.track

import dev.sollenix.gradeway.audit.Actor
import dev.sollenix.gradeway.entity.track.TrackEntity
import dev.sollenix.gradeway.event.Event

class TrackDeleteEvent(
    val actor: Actor,
    val track: TrackEntity
) : Event<Event.CancelledResult>(Event.CancelledResult.Allow)
