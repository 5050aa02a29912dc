/*
 * Records, after the fact, that an actor changed a track's slug, keeping the track's UUID with its
 * from and to slugs.
 */
package dev.sollenix.gradeway.events.track

import dev.sollenix.gradeway.audit.Actor
import dev.sollenix.gradeway.event.PostEvent
import dev.sollenix.gradeway.serialization.UUIDSerializer
import java.util.UUID
import kotlinx.serialization.Serializable

@Serializable
class TrackSlugChangedEvent(
    val actor: Actor,
    @Serializable(with = UUIDSerializer::class)
    val trackId: UUID,
    val from: String,
    val to: String,
) : PostEvent()
