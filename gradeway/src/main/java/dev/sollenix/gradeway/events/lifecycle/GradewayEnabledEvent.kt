package dev.sollenix.gradeway.events.lifecycle

import dev.sollenix.gradeway.event.Event

/**
 * Fired when Gradeway is enabled.
 */
class GradewayEnabledEvent : Event<Event.EmptyResult>(Event.EmptyResult.None)
