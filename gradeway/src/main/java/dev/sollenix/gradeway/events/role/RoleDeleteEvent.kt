/*
 * Event carrying the actor and full role entity for a role deletion, with a CancelledResult that
 * starts at Allow.
 */
package dev.sollenix.gradeway.events.role

import dev.sollenix.gradeway.audit.Actor
import dev.sollenix.gradeway.entity.role.RoleEntity
import dev.sollenix.gradeway.event.Event

class RoleDeleteEvent(
    val actor: Actor,
    val role: RoleEntity
) : Event<Event.CancelledResult>(Event.CancelledResult.Allow)
