/*
 * Serializable post-event recording that a role was removed from a group, with the same actor and
 * UUIDSerializer-encoded id fields as GroupRoleAddedEvent.
 */
package dev.sollenix.gradeway.events.group

import dev.sollenix.gradeway.audit.Actor
import dev.sollenix.gradeway.event.PostEvent
import dev.sollenix.gradeway.serialization.UUIDSerializer
import java.util.UUID
import kotlinx.serialization.Serializable

@Serializable
class GroupRoleRemovedEvent(
    val actor: Actor,
    @Serializable(with = UUIDSerializer::class)
    val groupId: UUID,
    @Serializable(with = UUIDSerializer::class)
    val roleId: UUID,
) : PostEvent()
