/*
 * Read-only contract for an audited, persisted track identified by a UUID entity id and a slug,
 * carrying creation and update timestamps.
 */
package dev.sollenix.gradeway.entity.track

import dev.sollenix.gradeway.audit.Auditable
import java.time.Instant
import java.util.UUID
import org.jetbrains.exposed.v1.core.dao.id.EntityID
import org.jetbrains.exposed.v1.jdbc.SizedIterable

interface TrackEntity : Auditable {
    val id: EntityID<UUID>
    val slug: String
    val createdAt: Instant
    val updatedAt: Instant
    /**
     * Stages come back as an Exposed SizedIterable rather than a plain list.
     */
    val stages: SizedIterable<TrackStageEntity>
}
