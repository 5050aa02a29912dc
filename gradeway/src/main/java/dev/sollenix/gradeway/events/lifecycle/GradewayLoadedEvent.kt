package dev.sollenix.gradeway.events.lifecycle

import dev.sollenix.gradeway.event.Event

/**
 * Fired when Gradeway has been loaded.
 */
class GradewayLoadedEvent : Event<Event.EmptyResult>(Event.EmptyResult.None)
