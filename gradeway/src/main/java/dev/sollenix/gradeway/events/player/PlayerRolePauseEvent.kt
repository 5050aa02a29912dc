/*
 * Carries a pending pause of a player's role and holds the live entities rather than their ids.
 */
package dev.sollenix.gradeway.events.player

import dev.sollenix.gradeway.audit.Actor
import dev.sollenix.gradeway.entity.player.PlayerEntity
import dev.sollenix.gradeway.entity.role.RoleEntity
import dev.sollenix.gradeway.event.Event
import java.time.Instant

/**
 * The result starts as Allow, so the pause proceeds unless something changes it.
 */
class PlayerRolePauseEvent(
    val actor: Actor,
    val player: PlayerEntity,
    val role: RoleEntity,
    val pausedAt: Instant,
) : Event<Event.CancelledResult>(Event.CancelledResult.Allow)
