/*
 * Pre-clear event for an actor wiping a subject's attributes.
 */
package dev.sollenix.gradeway.events.attribute

import dev.sollenix.gradeway.audit.Actor
import dev.sollenix.gradeway.event.Event
import dev.sollenix.gradeway.event.EventSubject

/**
 * The cancellation result starts as Allow before any handling.
 */
public class AttributesClearEvent(public val actor: Actor, public val subject: EventSubject) :
    Event<Event.CancelledResult>(Event.CancelledResult.Allow)
