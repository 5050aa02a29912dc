/*
 * Pairs an Actor and a GroupEntity with a new default weight, in an event whose cancel result
 * starts as Allow.
 */
package dev.sollenix.gradeway.events.group

import dev.sollenix.gradeway.audit.Actor
import dev.sollenix.gradeway.entity.group.GroupEntity
import dev.sollenix.gradeway.event.Event

class GroupDefaultWeightChangeEvent(
    val actor: Actor,
    val group: GroupEntity,
    val defaultWeight: Int,
) : Event<Event.CancelledResult>(Event.CancelledResult.Allow)
