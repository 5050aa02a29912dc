package dev.sollenix.gradeway.events.player

import dev.sollenix.gradeway.audit.Actor
import dev.sollenix.gradeway.entity.player.PlayerEntity
import dev.sollenix.gradeway.entity.role.RoleEntity
import dev.sollenix.gradeway.event.Event

/**
 * Fired before a player's primary role changes.
 *
 * [role] is `null` to clear the primary role.
 *
 * Cancel to prevent the change.
 */
public class PlayerPrimaryRoleChangeEvent(
    public val actor: Actor,
    public val player: PlayerEntity,
    public val role: RoleEntity?,
) : Event<Event.CancelledResult>(Event.CancelledResult.Allow)
