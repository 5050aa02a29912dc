/*
 * Proposes giving a role entity to a player entity as a cancellable event, with a result that
 * starts as CancelledResult.Allow.
 */
package dev.sollenix.gradeway.events.player

import dev.sollenix.gradeway.audit.Actor
import dev.sollenix.gradeway.entity.player.PlayerEntity
import dev.sollenix.gradeway.entity.role.RoleEntity
import dev.sollenix.gradeway.event.Event
import dev.sollenix.gradeway.event.Event.CancelledResult
import java.time.Instant

class PlayerRoleAddEvent(
    val actor: Actor,
    val player: PlayerEntity,
    val role: RoleEntity,
    val until: Instant?
) :
    Event<CancelledResult>(CancelledResult.Allow)
