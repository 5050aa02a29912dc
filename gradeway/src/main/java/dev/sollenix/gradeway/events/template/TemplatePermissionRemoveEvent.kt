/*
 * Mirrors the add event for removing a permission from a permission template, carrying the acting
 * Actor and both live entities.
 */
package dev.sollenix.gradeway.events.template

import dev.sollenix.gradeway.audit.Actor
import dev.sollenix.gradeway.entity.permission.PermissionEntity
import dev.sollenix.gradeway.entity.permission.PermissionTemplateEntity
import dev.sollenix.gradeway.event.Event

/**
 * The CancelledResult starts as Allow at construction.
 */
class TemplatePermissionRemoveEvent(
    val actor: Actor,
    val template: PermissionTemplateEntity,
    val permission: PermissionEntity
) : Event<Event.CancelledResult>(Event.CancelledResult.Allow)
