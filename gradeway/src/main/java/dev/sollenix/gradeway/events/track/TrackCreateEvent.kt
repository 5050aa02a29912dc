/*
 * An event carrying the actor and the TrackCreateSpec for creating a track, with its
 * CancelledResult starting at Allow.
 */
package dev.sollenix.gradeway.events.track

import dev.sollenix.gradeway.audit.Actor
import dev.sollenix.gradeway.event.Event
import dev.sollenix.gradeway.spec.TrackCreateSpec

class TrackCreateEvent(
    val actor: Actor,
    val spec: TrackCreateSpec
) : Event<Event.CancelledResult>(Event.CancelledResult.Allow)
