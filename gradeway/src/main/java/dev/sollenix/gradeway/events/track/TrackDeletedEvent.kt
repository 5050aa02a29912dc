/*
 * Records, after the fact, that an actor deleted a track, keeping the track's UUID and its slug.
 */
package dev.sollenix.gradeway.events.track

import dev.sollenix.gradeway.audit.Actor
import dev.sollenix.gradeway.event.PostEvent
import dev.sollenix.gradeway.serialization.UUIDSerializer
import java.util.UUID
import kotlinx.serialization.Serializable

/**
 * The trackId field is written and read through UUIDSerializer.
 */
@Serializable
class TrackDeletedEvent(
    val actor: Actor,
    @Serializable(with = UUIDSerializer::class)
    val trackId: UUID,
    /**
     * Slug of the deleted track.
     */
    val slug: String,
) : PostEvent()
