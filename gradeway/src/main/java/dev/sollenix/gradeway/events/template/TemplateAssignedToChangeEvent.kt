/*
 * Carries who changes a template's assignment, the template entity and the target AssignedTo
 * value.
 */
package dev.sollenix.gradeway.events.template

import dev.sollenix.gradeway.audit.Actor
import dev.sollenix.gradeway.entity.permission.PermissionTemplateEntity
import dev.sollenix.gradeway.event.Event

/**
 * The cancellation result starts as Event.CancelledResult.Allow.
 */
public class TemplateAssignedToChangeEvent(
	public val actor: Actor,
	public val template: PermissionTemplateEntity,
	val assignedTo: PermissionTemplateEntity.AssignedTo
) : Event<Event.CancelledResult>(Event.CancelledResult.Allow)
