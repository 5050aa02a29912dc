/*
 * Cancellable rename request carrying the Actor, the GroupEntity itself and the proposed new name.
 */
package dev.sollenix.gradeway.events.group

import dev.sollenix.gradeway.audit.Actor
import dev.sollenix.gradeway.entity.group.GroupEntity
import dev.sollenix.gradeway.event.Event

/**
 * The result handed to Event starts as Allow.
 */
class GroupRenameEvent(
    val actor: Actor,
    val group: GroupEntity,
    val name: String,
) : Event<Event.CancelledResult>(Event.CancelledResult.Allow)
