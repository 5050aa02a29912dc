/*
 * Carries who unlinked which template from which subject, as a PostEvent that
 * kotlinx.serialization can encode.
 */
package dev.sollenix.gradeway.events.template

import dev.sollenix.gradeway.audit.Actor
import dev.sollenix.gradeway.event.EventSubject
import dev.sollenix.gradeway.event.PostEvent
import dev.sollenix.gradeway.serialization.UUIDSerializer
import java.util.UUID
import kotlinx.serialization.Serializable

/**
 * The template is held only as a UUID encoded by UUIDSerializer, not as an entity, which keeps the
 * event serializable.
 */
@Serializable
class TemplateUnlinkedEvent(
    val actor: Actor,
    @Serializable(UUIDSerializer::class)
    val templateId: UUID,
    val subject: EventSubject
) : PostEvent()
