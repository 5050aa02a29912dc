package dev.sollenix.gradeway.events.template

import dev.sollenix.gradeway.audit.Actor
import dev.sollenix.gradeway.event.EventSubject
import dev.sollenix.gradeway.event.PostEvent
import dev.sollenix.gradeway.serialization.UUIDSerializer
import kotlinx.serialization.Serializable
import java.util.UUID

/**
 * Fired after a template has been linked to a subject.
 */
@Serializable
class TemplateLinkedEvent(
    val actor: Actor,
    @Serializable(with = UUIDSerializer::class)
    val templateId: UUID,
    val subject: EventSubject
) : PostEvent()
