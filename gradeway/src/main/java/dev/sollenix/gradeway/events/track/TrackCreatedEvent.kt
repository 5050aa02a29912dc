package dev.sollenix.gradeway.events.track

import dev.sollenix.gradeway.audit.Actor
import dev.sollenix.gradeway.event.PostEvent
import dev.sollenix.gradeway.serialization.UUIDSerializer
import java.util.UUID
import kotlinx.serialization.Serializable

/**
 * Post event fired after a track has been created.
 *
 * @property actor the actor who created the track.
 * @property trackId the ID of the newly created track.
 * @property slug the slug of the newly created track.
 */
@Serializable
class TrackCreatedEvent(
    val actor: Actor,
    @Serializable(with = UUIDSerializer::class) val trackId: UUID,
    val slug: String,
) : PostEvent()
