/*
 * Records a finished permission clear by template id alone, so the serialized payload holds no
 * entity.
 */
package dev.sollenix.gradeway.events.template

import dev.sollenix.gradeway.audit.Actor
import dev.sollenix.gradeway.event.PostEvent
import dev.sollenix.gradeway.serialization.UUIDSerializer
import java.util.UUID
import kotlinx.serialization.Serializable

/**
 * The template id goes through UUIDSerializer to be serialized.
 */
@Serializable
class TemplatePermissionsClearedEvent(
    val actor: Actor,
    @Serializable(with = UUIDSerializer::class)
    val templateId: UUID
) : PostEvent()
