package dev.sollenix.gradeway.events.lifecycle

import dev.sollenix.gradeway.event.Event

/**
 * Fired when Gradeway is disabled.
 */
class GradewayDisabledEvent : Event<Event.EmptyResult>(Event.EmptyResult.None)
