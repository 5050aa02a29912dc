/*
 * Describes a pending addition of an attribute; it carries the Attribute object itself, and its
 * cancellable result starts as Allow.
 */
package dev.sollenix.gradeway.events.attribute

import dev.sollenix.gradeway.attribute.Attribute
import dev.sollenix.gradeway.audit.Actor
import dev.sollenix.gradeway.event.Event
import dev.sollenix.gradeway.event.EventSubject

class AttributeAddEvent(
    val actor: Actor,
    val subject: EventSubject,
    val attribute: Attribute<*>
) : Event<Event.CancelledResult>(Event.CancelledResult.Allow)
