package dev.sollenix.gradeway.events.template

import dev.sollenix.gradeway.audit.Actor
import dev.sollenix.gradeway.entity.permission.PermissionTemplateEntity
import dev.sollenix.gradeway.event.Event
import dev.sollenix.gradeway.event.EventSubject

/**
 * Posted before a permission template is applied to a subject.
 */
public class TemplateApplyEvent(
	public val actor: Actor,
	public val template: PermissionTemplateEntity,
	public val subject: EventSubject,
) : Event<Event.CancelledResult>(Event.CancelledResult.Allow)
