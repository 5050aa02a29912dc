/*
 * Records, after the fact, that an actor added a role-bound stage to a track at a given position,
 * as a serializable post-event.
 */
package dev.sollenix.gradeway.events.track

import dev.sollenix.gradeway.audit.Actor
import dev.sollenix.gradeway.event.PostEvent
import dev.sollenix.gradeway.serialization.UUIDSerializer
import kotlinx.serialization.Serializable
import java.util.UUID

/**
 * The UUID fields use UUIDSerializer because kotlinx.serialization has no built-in UUID support.
 */
@Serializable
class TrackStageAddedEvent(
    val actor: Actor,
    @Serializable(with = UUIDSerializer::class)
    val trackId: UUID,
    @Serializable(with = UUIDSerializer::class)
    val stageId: UUID,
    @Serializable(with = UUIDSerializer::class)
    val roleId: UUID,
    val position: Int
) : PostEvent()
