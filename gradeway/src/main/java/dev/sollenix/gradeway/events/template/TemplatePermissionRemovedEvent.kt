/*
 * Records that a single permission value was removed from a template, as a serializable post event
 * naming who acted, the template and the permission.
 */
package dev.sollenix.gradeway.events.template

import dev.sollenix.gradeway.audit.Actor
import dev.sollenix.gradeway.event.PostEvent
import dev.sollenix.gradeway.serialization.UUIDSerializer
import java.util.UUID
import kotlinx.serialization.Serializable

/**
 * UUID fields use UUIDSerializer, since kotlinx.serialization does not handle java.util.UUID by
 * itself.
 */
@Serializable
class TemplatePermissionRemovedEvent(
    val actor: Actor,
    @Serializable(with = UUIDSerializer::class)
    val templateId: UUID,
    @Serializable(with = UUIDSerializer::class)
    val permissionId: UUID,
    val value: String
) : PostEvent()
