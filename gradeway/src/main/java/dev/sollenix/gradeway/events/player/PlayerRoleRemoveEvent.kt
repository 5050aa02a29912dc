/*
 * Describes a role removal before it takes effect, and its result starts as Allow.
 */
package dev.sollenix.gradeway.events.player

import dev.sollenix.gradeway.audit.Actor
import dev.sollenix.gradeway.entity.player.PlayerEntity
import dev.sollenix.gradeway.entity.role.RoleEntity
import dev.sollenix.gradeway.event.Event

/**
 * Holds entities, not ids, and is not marked serializable.
 */
class PlayerRoleRemoveEvent(
    val actor: Actor,
    val player: PlayerEntity,
    val role: RoleEntity,
) : Event<Event.CancelledResult>(Event.CancelledResult.Allow)
