/*
 * Carries a request to clear every permission from a template, holding the full template entity.
 */
package dev.sollenix.gradeway.events.template

import dev.sollenix.gradeway.audit.Actor
import dev.sollenix.gradeway.entity.permission.PermissionTemplateEntity
import dev.sollenix.gradeway.event.Event

/**
 * Its result starts as Event.CancelledResult.Allow.
 */
class TemplatePermissionsClearEvent(
    val actor: Actor,
    val template: PermissionTemplateEntity
) : Event<Event.CancelledResult>(Event.CancelledResult.Allow)
