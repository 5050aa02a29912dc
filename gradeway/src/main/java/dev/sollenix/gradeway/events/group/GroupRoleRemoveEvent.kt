/*
 * Event raised before a role leaves a group: it carries whole group and role entities rather than
 * ids, is not serializable, and is constructed with CancelledResult.Allow.
 */
package dev.sollenix.gradeway.events.group

import dev.sollenix.gradeway.audit.Actor
import dev.sollenix.gradeway.entity.group.GroupEntity
import dev.sollenix.gradeway.entity.role.RoleEntity
import dev.sollenix.gradeway.event.Event

class GroupRoleRemoveEvent(
    val actor: Actor,
    val group: GroupEntity,
    val role: RoleEntity,
) : Event<Event.CancelledResult>(Event.CancelledResult.Allow)
