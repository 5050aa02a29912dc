/*
 * Pairs an actor and role entity with a new weight, using a CancelledResult that starts as Allow.
 */
package dev.sollenix.gradeway.events.role

import dev.sollenix.gradeway.audit.Actor
import dev.sollenix.gradeway.entity.role.RoleEntity
import dev.sollenix.gradeway.event.Event

class RoleWeightChangeEvent(
    val actor: Actor,
    val role: RoleEntity,
    val weight: Int
) : Event<Event.CancelledResult>(Event.CancelledResult.Allow)
