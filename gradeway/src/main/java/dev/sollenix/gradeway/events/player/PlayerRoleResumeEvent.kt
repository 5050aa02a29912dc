/*
 * Cancellable event raised when an actor resumes a player's role, carrying live entities rather
 * than IDs.
 */
package dev.sollenix.gradeway.events.player

import dev.sollenix.gradeway.audit.Actor
import dev.sollenix.gradeway.entity.player.PlayerEntity
import dev.sollenix.gradeway.entity.role.RoleEntity
import dev.sollenix.gradeway.event.Event

/**
 * Its result starts as Allow until a listener changes it.
 */
class PlayerRoleResumeEvent(
    val actor: Actor,
    val player: PlayerEntity,
    val role: RoleEntity,
) : Event<Event.CancelledResult>(Event.CancelledResult.Allow)
