/*
 * Records a template revoke as a serializable PostEvent, with the actor, the template UUID and the
 * subject, and no CancelledResult.
 */
package dev.sollenix.gradeway.events.template

import dev.sollenix.gradeway.audit.Actor
import dev.sollenix.gradeway.event.EventSubject
import dev.sollenix.gradeway.event.PostEvent
import dev.sollenix.gradeway.serialization.UUIDSerializer
import java.util.UUID
import kotlinx.serialization.Serializable

@Serializable
class TemplateRevokedEvent(
    val actor: Actor,
    @Serializable(with = UUIDSerializer::class) val templateId: UUID,
    val subject: EventSubject,
) : PostEvent()
