/*
 * Carries the acting Actor plus the live template and permission entities for adding a permission
 * to a permission template.
 */
package dev.sollenix.gradeway.events.template

import dev.sollenix.gradeway.audit.Actor
import dev.sollenix.gradeway.entity.permission.PermissionEntity
import dev.sollenix.gradeway.entity.permission.PermissionTemplateEntity
import dev.sollenix.gradeway.event.Event

/**
 * The CancelledResult starts as Allow at construction.
 */
class TemplatePermissionAddEvent(
    val actor: Actor,
    val template: PermissionTemplateEntity,
    val permission: PermissionEntity
) : Event<Event.CancelledResult>(Event.CancelledResult.Allow)
