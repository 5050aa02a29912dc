/*
 * Records a permission added to a template as plain data: the Actor, the two UUIDs and the
 * permission value string.
 */
package dev.sollenix.gradeway.events.template

import dev.sollenix.gradeway.audit.Actor
import dev.sollenix.gradeway.event.PostEvent
import dev.sollenix.gradeway.serialization.UUIDSerializer
import kotlinx.serialization.Serializable
import java.util.UUID

/**
 * UUIDSerializer encodes both java.util.UUID fields.
 */
@Serializable
class TemplatePermissionAddedEvent(
    val actor: Actor,
    @Serializable(with = UUIDSerializer::class)
    val templateId: UUID,
    @Serializable(with = UUIDSerializer::class)
    val permissionId: UUID,
    val value: String
) : PostEvent()
