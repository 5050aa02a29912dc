package dev.sollenix.gradeway.events.track

import dev.sollenix.gradeway.audit.Actor
import dev.sollenix.gradeway.event.PostEvent
import dev.sollenix.gradeway.serialization.UUIDSerializer
import kotlinx.serialization.Serializable
import java.util.UUID

/**
 * Emitted after a track stage has been moved to another position.
 */
@Serializable
class TrackStageMovedEvent(
    val actor: Actor,
    @Serializable(with = UUIDSerializer::class)
    val trackId: UUID,
    @Serializable(with = UUIDSerializer::class)
    val stageId: UUID,
    val from: Int,
    val to: Int
) : PostEvent()
