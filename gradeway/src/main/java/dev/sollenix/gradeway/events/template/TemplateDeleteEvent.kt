/*
 * Holds the actor and the full template entity for a template deletion.
 */
package dev.sollenix.gradeway.events.template

import dev.sollenix.gradeway.audit.Actor
import dev.sollenix.gradeway.entity.permission.PermissionTemplateEntity
import dev.sollenix.gradeway.event.Event

/**
 * The result is constructed as CancelledResult.Allow.
 */
class TemplateDeleteEvent(
    val actor: Actor,
    val template: PermissionTemplateEntity,
) : Event<Event.CancelledResult>(Event.CancelledResult.Allow)
