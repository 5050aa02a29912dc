package dev.sollenix.gradeway.events.template

import dev.sollenix.gradeway.audit.Actor
import dev.sollenix.gradeway.event.EventSubject
import dev.sollenix.gradeway.event.PostEvent
import dev.sollenix.gradeway.serialization.UUIDSerializer
import java.util.UUID
import kotlinx.serialization.Serializable

/**
 * Posted when a permission template is applied to a subject.
 */
@Serializable
public class TemplateAppliedEvent(
	val actor: Actor,
	@Serializable(with = UUIDSerializer::class)
	val templateId: UUID,
	val subject: EventSubject,
) : PostEvent()
