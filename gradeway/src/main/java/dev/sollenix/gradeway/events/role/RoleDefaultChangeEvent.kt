/*
 * Carries an actor's requested default-flag change and an exclusive flag as an Event whose result
 * starts as Allow.
 */
package dev.sollenix.gradeway.events.role

import dev.sollenix.gradeway.audit.Actor
import dev.sollenix.gradeway.entity.role.RoleEntity
import dev.sollenix.gradeway.event.Event

/**
 * The role may be null.
 */
class RoleDefaultChangeEvent(
	val actor: Actor,
	val role: RoleEntity?,
	val isDefault: Boolean,
	val exclusive: Boolean
): Event<Event.CancelledResult>(Event.CancelledResult.Allow)
