/*
 * Carries who created a permission template and the template's id, name and assignment target, as
 * a serializable post-event.
 */
package dev.sollenix.gradeway.events.template

import dev.sollenix.gradeway.audit.Actor
import dev.sollenix.gradeway.entity.permission.PermissionTemplateEntity
import dev.sollenix.gradeway.event.PostEvent
import dev.sollenix.gradeway.serialization.UUIDSerializer
import java.util.UUID
import kotlinx.serialization.Serializable

/**
 * UUIDSerializer is needed because kotlinx.serialization has no built-in serializer for
 * java.util.UUID.
 */
@Serializable
class TemplateCreatedEvent(
    val actor: Actor,
    @Serializable(with = UUIDSerializer::class)
    val templateId: UUID,
    val name: String,
    val assignedTo: PermissionTemplateEntity.AssignedTo,
) : PostEvent()
