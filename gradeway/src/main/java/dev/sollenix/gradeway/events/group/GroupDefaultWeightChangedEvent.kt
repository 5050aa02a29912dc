/*
 * Records a default-weight change as a serializable PostEvent that names the group only by its
 * UUID, holding no GroupEntity reference.
 */
package dev.sollenix.gradeway.events.group

import dev.sollenix.gradeway.audit.Actor
import dev.sollenix.gradeway.event.PostEvent
import dev.sollenix.gradeway.serialization.UUIDSerializer
import java.util.UUID
import kotlinx.serialization.Serializable

/**
 * from holds the earlier weight and to the later one.
 */
@Serializable
class GroupDefaultWeightChangedEvent(
    val actor: Actor,
    @Serializable(UUIDSerializer::class)
    val groupId: UUID,
    val from: Int,
    val to: Int,
) : PostEvent()
