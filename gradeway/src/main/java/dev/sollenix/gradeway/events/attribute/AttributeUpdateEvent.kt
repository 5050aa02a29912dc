/*
 * Describes a pending change of the attribute at key to a new value, which may be of any type; the
 * result starts as Allow.
 */
package dev.sollenix.gradeway.events.attribute

import dev.sollenix.gradeway.audit.Actor
import dev.sollenix.gradeway.event.Event
import dev.sollenix.gradeway.event.EventSubject

import net.kyori.adventure.key.Key

class AttributeUpdateEvent(
    val actor: Actor,
    val subject: EventSubject,
    val key: Key,
    val value: Any
) : Event<Event.CancelledResult>(Event.CancelledResult.Allow)
