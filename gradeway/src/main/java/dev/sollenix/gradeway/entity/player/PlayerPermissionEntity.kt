/*
 * Auditable permission owned by one player. It adds the owning player's id and entity to the
 * shared permission fields.
 */
package dev.sollenix.gradeway.entity.player

import dev.sollenix.gradeway.audit.Auditable
import dev.sollenix.gradeway.entity.SharedPermissionEntity
import java.util.UUID
import org.jetbrains.exposed.v1.core.dao.id.EntityID

interface PlayerPermissionEntity : Auditable, SharedPermissionEntity {
    val playerId: EntityID<UUID>

    val player: PlayerEntity
}
