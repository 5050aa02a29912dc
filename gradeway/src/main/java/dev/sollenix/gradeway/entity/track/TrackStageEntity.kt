/*
 * Read-only contract for one audited stage of a track, linking that track to a role at an integer
 * position.
 */
package dev.sollenix.gradeway.entity.track

import dev.sollenix.gradeway.audit.Auditable
import dev.sollenix.gradeway.entity.role.RoleEntity
import java.util.UUID
import org.jetbrains.exposed.v1.core.dao.id.EntityID

interface TrackStageEntity : Auditable {
    val id: EntityID<UUID>
    /**
     * trackId and roleId hold the raw keys, while track and role give the referenced entities
     * themselves.
     */
    val trackId: EntityID<UUID>
    val roleId: EntityID<UUID>
    val position: Int

    val track: TrackEntity
    val role: RoleEntity
}
