package dev.sollenix.gradeway.events.role

import dev.sollenix.gradeway.audit.Actor
import dev.sollenix.gradeway.entity.role.RoleEntity
import dev.sollenix.gradeway.event.Event

/**
 * Fired when a role is renamed.
 *
 * @property actor The actor performing the operation.
 * @property role The role being renamed.
 * @property name The new name of the role.
 */
public class RoleRenameEvent(
    public val actor: Actor,
    public val role: RoleEntity,
    public val name: String
    ) : Event<Event.CancelledResult>(Event.CancelledResult.Allow)
