/*
 * Carries unlinking a template from a subject as an Event whose CancelledResult starts as Allow.
 */
package dev.sollenix.gradeway.events.template

import dev.sollenix.gradeway.audit.Actor
import dev.sollenix.gradeway.entity.permission.PermissionTemplateEntity
import dev.sollenix.gradeway.event.Event
import dev.sollenix.gradeway.event.EventSubject

class TemplateUnlinkEvent(
    val actor: Actor,
    val template: PermissionTemplateEntity,
    val subject: EventSubject,
) : Event<Event.CancelledResult>(Event.CancelledResult.Allow)
