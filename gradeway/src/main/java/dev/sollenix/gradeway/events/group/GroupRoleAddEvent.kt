/*
 * Cancellable event for adding a RoleEntity to a GroupEntity on an Actor's behalf, whose result
 * starts as Allow.
 */
package dev.sollenix.gradeway.events.group

import dev.sollenix.gradeway.audit.Actor
import dev.sollenix.gradeway.entity.group.GroupEntity
import dev.sollenix.gradeway.entity.role.RoleEntity
import dev.sollenix.gradeway.event.Event

class GroupRoleAddEvent(
    val actor: Actor,
    val group: GroupEntity,
    val role: RoleEntity,
) : Event<Event.CancelledResult>(Event.CancelledResult.Allow)
