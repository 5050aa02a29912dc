/*
 * Describes a group creation by an Actor from a GroupCreateSpec, as an event whose cancel result
 * starts as Allow.
 */
package dev.sollenix.gradeway.events.group

import dev.sollenix.gradeway.audit.Actor
import dev.sollenix.gradeway.event.Event
import dev.sollenix.gradeway.spec.GroupCreateSpec

class GroupCreateEvent(
    val actor: Actor,
    val spec: GroupCreateSpec,
) : Event<Event.CancelledResult>(Event.CancelledResult.Allow)
