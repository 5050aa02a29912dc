/*
 * Carries the actor and the id and name of a deleted template as a serializable post-event, not
 * the entity itself.
 */
package dev.sollenix.gradeway.events.template

import dev.sollenix.gradeway.audit.Actor
import dev.sollenix.gradeway.event.PostEvent
import dev.sollenix.gradeway.serialization.UUIDSerializer
import java.util.UUID
import kotlinx.serialization.Serializable

/**
 * UUIDSerializer supplies the encoding for the java.util.UUID id.
 */
@Serializable
class TemplateDeletedEvent(
    val actor: Actor,
    @Serializable(with = UUIDSerializer::class)
    val templateId: UUID,
    val name: String,
) : PostEvent()
