/*
 * Describes a pending removal of the attribute named only by its key; the event's result starts as
 * CancelledResult.Allow.
 */
package dev.sollenix.gradeway.events.attribute

import dev.sollenix.gradeway.audit.Actor
import dev.sollenix.gradeway.event.Event
import dev.sollenix.gradeway.event.EventSubject

import net.kyori.adventure.key.Key

class AttributeRemoveEvent(
    val actor: Actor,
    val subject: EventSubject,
    val key: Key
) : Event<Event.CancelledResult>(Event.CancelledResult.Allow)
