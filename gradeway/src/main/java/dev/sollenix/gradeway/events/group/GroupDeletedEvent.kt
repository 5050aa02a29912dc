/*
 * Serializable PostEvent recording who deleted a group, plus that group's id and name.
 */
package dev.sollenix.gradeway.events.group

import dev.sollenix.gradeway.audit.Actor
import dev.sollenix.gradeway.event.PostEvent
import dev.sollenix.gradeway.serialization.UUIDSerializer
import java.util.UUID
import kotlinx.serialization.Serializable

/**
 * UUIDSerializer is attached to groupId because kotlinx.serialization has no built-in serializer
 * for java.util.UUID.
 */
@Serializable
class GroupDeletedEvent(
    val actor: Actor,
    @Serializable(with = UUIDSerializer::class)
    val groupId: UUID,
    val name: String,
) : PostEvent()
