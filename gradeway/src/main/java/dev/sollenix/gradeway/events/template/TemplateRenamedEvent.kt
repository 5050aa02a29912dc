/*
 * Describes a template rename as a serializable PostEvent, giving the actor, the template's UUID
 * and its old and new names.
 */
package dev.sollenix.gradeway.events.template

import dev.sollenix.gradeway.audit.Actor
import dev.sollenix.gradeway.event.PostEvent
import dev.sollenix.gradeway.serialization.UUIDSerializer
import java.util.UUID
import kotlinx.serialization.Serializable

@Serializable
class TemplateRenamedEvent(
    val actor: Actor,
    @Serializable(with = UUIDSerializer::class) val templateId: UUID,
    val from: String,
    val to: String,
) : PostEvent()
