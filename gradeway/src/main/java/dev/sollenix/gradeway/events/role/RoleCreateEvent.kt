/*
 * Carries the actor and spec of a requested role creation as an Event whose result starts as
 * Allow.
 */
package dev.sollenix.gradeway.events.role

import dev.sollenix.gradeway.audit.Actor
import dev.sollenix.gradeway.event.Event
import dev.sollenix.gradeway.spec.RoleCreateSpec

class RoleCreateEvent(
	val actor: Actor,
	val spec: RoleCreateSpec
): Event<Event.CancelledResult>(Event.CancelledResult.Allow)
