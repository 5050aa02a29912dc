/*
 * Event for making parent a parent of role, naming who acts, with a CancelledResult that starts at
 * Allow.
 */
package dev.sollenix.gradeway.events.role

import dev.sollenix.gradeway.audit.Actor
import dev.sollenix.gradeway.entity.role.RoleEntity
import dev.sollenix.gradeway.event.Event

class RoleParentAddEvent(
    val actor: Actor,
    val role: RoleEntity,
    val parent: RoleEntity
) : Event<Event.CancelledResult>(Event.CancelledResult.Allow)
