/*
 * Pairs the acting Actor with the GroupEntity to delete, in an event whose cancel result starts as
 * Allow.
 */
package dev.sollenix.gradeway.events.group

import dev.sollenix.gradeway.audit.Actor
import dev.sollenix.gradeway.entity.group.GroupEntity
import dev.sollenix.gradeway.event.Event

class GroupDeleteEvent(
    val actor: Actor,
    val group: GroupEntity,
) : Event<Event.CancelledResult>(Event.CancelledResult.Allow)
