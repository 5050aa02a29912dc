package dev.sollenix.gradeway.events.role

import dev.sollenix.gradeway.audit.Actor
import dev.sollenix.gradeway.entity.role.RoleEntity
import dev.sollenix.gradeway.event.Event

/**
 * Fired when a parent role is removed from a role.
 *
 * @property actor The actor performing the operation.
 * @property role The role losing the parent.
 * @property parent The removed parent role.
 */
public class RoleParentRemoveEvent(
    public val actor: Actor,
    public val role: RoleEntity,
    public val parent: RoleEntity
) : Event<Event.CancelledResult>(Event.CancelledResult.Allow)
