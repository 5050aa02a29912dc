package dev.sollenix.gradeway.events.track

import dev.sollenix.gradeway.audit.Actor
import dev.sollenix.gradeway.event.PostEvent
import dev.sollenix.gradeway.serialization.UUIDSerializer
import kotlinx.serialization.Serializable
import java.util.UUID

/**
 * Fired after a stage is removed from a track.
 */
@Serializable
class TrackStageRemovedEvent(
    val actor: Actor,
    /** The track the stage was removed from. */
    @Serializable(with = UUIDSerializer::class)
    val trackId: UUID,
    /** The removed stage. */
    @Serializable(with = UUIDSerializer::class)
    val stageId: UUID,
    /** The role of the removed stage. */
    @Serializable(with = UUIDSerializer::class)
    val roleId: UUID,
) : PostEvent()
