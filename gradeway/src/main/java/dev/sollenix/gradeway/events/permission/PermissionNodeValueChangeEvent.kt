/*
 * Cancellable event that carries the actor, the live permission entity and the proposed new string
 * value, with its result starting as CancelledResult.Allow.
 */
package dev.sollenix.gradeway.events.permission

import dev.sollenix.gradeway.audit.Actor
import dev.sollenix.gradeway.entity.permission.PermissionEntity
import dev.sollenix.gradeway.event.Event

class PermissionNodeValueChangeEvent(
    val actor: Actor,
    val permission: PermissionEntity,
    val value: String
) : Event<Event.CancelledResult>(Event.CancelledResult.Allow)
