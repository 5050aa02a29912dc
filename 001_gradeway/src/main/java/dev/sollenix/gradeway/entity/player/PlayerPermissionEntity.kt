package dev.sollenix.gradeway.entity.player

import dev.sollenix.gradeway.entity.SharedPermissionEntity
import java.util.UUID
import org.jetbrains.exposed.v1.core.dao.id.EntityID

interface PlayerPermissionEntity : SharedPermissionEntity {

    /**
     * Foreign key of the owning player for this grant.
     */
    val playerId: EntityID<UUID>

    val player: PlayerEntity

}
