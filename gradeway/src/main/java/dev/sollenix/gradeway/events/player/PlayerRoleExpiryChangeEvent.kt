package dev.sollenix.gradeway.events.player

import dev.sollenix.gradeway.audit.Actor
import dev.sollenix.gradeway.entity.player.PlayerEntity
import dev.sollenix.gradeway.entity.role.RoleEntity
import dev.sollenix.gradeway.event.Event
import java.time.Instant

/**
 * Fired before the expiry timestamp of an existing role assignment is changed.
 *
 * Cancel this event to prevent the expiry update.
 */
public class PlayerRoleExpiryChangeEvent(
    public val actor: Actor,
    public val player: PlayerEntity,
    public val role: RoleEntity,
    public val until: Instant
) : Event<Event.CancelledResult>(Event.CancelledResult.Allow)
