/*
 * Serializable post-event recording that a role was added to a group, identified by the acting
 * actor, the group id and the role id.
 */
package dev.sollenix.gradeway.events.group

import dev.sollenix.gradeway.audit.Actor
import dev.sollenix.gradeway.event.PostEvent
import dev.sollenix.gradeway.serialization.UUIDSerializer
import java.util.UUID
import kotlinx.serialization.Serializable

@Serializable
class GroupRoleAddedEvent(
    val actor: Actor,
    @Serializable(with = UUIDSerializer::class)
    val groupId: UUID,
    @Serializable(with = UUIDSerializer::class)
    val roleId: UUID,
) : PostEvent()
