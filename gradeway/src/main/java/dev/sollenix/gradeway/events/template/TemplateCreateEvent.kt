/*
 * Carries the actor and the TemplateCreateSpec describing a template creation; its cancellation
 * result starts as Event.CancelledResult.Allow.
 */
package dev.sollenix.gradeway.events.template

import dev.sollenix.gradeway.audit.Actor
import dev.sollenix.gradeway.event.Event
import dev.sollenix.gradeway.spec.TemplateCreateSpec

public class TemplateCreateEvent(
	public val actor: Actor,
	public val spec: TemplateCreateSpec
) : Event<Event.CancelledResult>(Event.CancelledResult.Allow)
