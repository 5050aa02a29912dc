/*
 * Cancellable event that carries the actor, the live permission entity and the requested new type,
 * with its result starting as CancelledResult.Allow.
 */
package dev.sollenix.gradeway.events.permission

import dev.sollenix.gradeway.audit.Actor
import dev.sollenix.gradeway.entity.permission.PermissionEntity
import dev.sollenix.gradeway.event.Event

class PermissionNodeTypeChangeEvent(
    val actor: Actor,
    val permission: PermissionEntity,
    val type: PermissionEntity.Type
) : Event<Event.CancelledResult>(Event.CancelledResult.Allow)
