package dev.sollenix.gradeway.events.permission

import dev.sollenix.gradeway.audit.Actor
import dev.sollenix.gradeway.event.Event
import dev.sollenix.gradeway.spec.PermissionCreateSpec

/**
 * Fires before a permission node is created. Can be cancelled.
 */
class PermissionNodeCreateEvent(val actor: Actor, val spec: PermissionCreateSpec) : Event<Event.CancelledResult>(Event.CancelledResult.Allow)
