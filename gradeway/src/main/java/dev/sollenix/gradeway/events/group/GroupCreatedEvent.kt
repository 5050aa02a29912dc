/*
 * Records a group creation as a serializable PostEvent holding the Actor, the new group's UUID,
 * name and default weight; UUIDSerializer handles the UUID field.
 */
package dev.sollenix.gradeway.events.group

import dev.sollenix.gradeway.audit.Actor
import dev.sollenix.gradeway.event.PostEvent
import dev.sollenix.gradeway.serialization.UUIDSerializer
import java.util.UUID
import kotlinx.serialization.Serializable

@Serializable
class GroupCreatedEvent(
    val actor: Actor,
    @Serializable(UUIDSerializer::class)
    val groupId: UUID,
    val name: String,
    val defaultWeight: Int,
) : PostEvent()
