package dev.sollenix.gradeway.events.permission

import dev.sollenix.gradeway.audit.Actor
import dev.sollenix.gradeway.entity.permission.PermissionEntity
import dev.sollenix.gradeway.event.Event

/**
 * Fires before a permission node is deleted. Can be cancelled.
 */
class PermissionNodeDeleteEvent(val actor: Actor, val permission: PermissionEntity) : Event<Event.CancelledResult>(Event.CancelledResult.Allow)
