/*
 * Pairs an actor and a permission template entity with the EventSubject the template is linked to.
 */
package dev.sollenix.gradeway.events.template

import dev.sollenix.gradeway.audit.Actor
import dev.sollenix.gradeway.entity.permission.PermissionTemplateEntity
import dev.sollenix.gradeway.event.Event
import dev.sollenix.gradeway.event.EventSubject

/**
 * The result is constructed as CancelledResult.Allow.
 */
class TemplateLinkEvent(
    val actor: Actor,
    val template: PermissionTemplateEntity,
    val subject: EventSubject,
) : Event<Event.CancelledResult>(Event.CancelledResult.Allow)
