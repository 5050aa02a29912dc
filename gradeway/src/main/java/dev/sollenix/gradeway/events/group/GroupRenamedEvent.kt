/*
 * Serializable PostEvent recording a group rename: the acting Actor, the group's UUID, the name
 * before the change (from) and the name after it (to).
 */
package dev.sollenix.gradeway.events.group

import dev.sollenix.gradeway.audit.Actor
import dev.sollenix.gradeway.event.PostEvent
import dev.sollenix.gradeway.serialization.UUIDSerializer
import java.util.UUID
import kotlinx.serialization.Serializable

@Serializable
class GroupRenamedEvent(
    val actor: Actor,
    @Serializable(with = UUIDSerializer::class)
    val groupId: UUID,
    val from: String,
    val to: String,
) : PostEvent()
