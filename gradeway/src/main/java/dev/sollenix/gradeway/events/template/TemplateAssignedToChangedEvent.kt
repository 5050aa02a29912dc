package dev.sollenix.gradeway.events.template

import dev.sollenix.gradeway.audit.Actor
import dev.sollenix.gradeway.entity.permission.PermissionTemplateEntity
import dev.sollenix.gradeway.event.PostEvent
import dev.sollenix.gradeway.serialization.UUIDSerializer
import java.util.UUID
import kotlinx.serialization.Serializable

/**
 * Posted when a permission template's assignment is changed.
 */
@Serializable
public class TemplateAssignedToChangedEvent(
	public val actor: Actor,
	@Serializable(with = UUIDSerializer::class)
	public val templateId: UUID,
	val from: PermissionTemplateEntity.AssignedTo,
	val to: PermissionTemplateEntity.AssignedTo,
) : PostEvent()
