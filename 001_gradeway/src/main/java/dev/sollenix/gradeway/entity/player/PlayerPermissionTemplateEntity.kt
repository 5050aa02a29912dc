package dev.sollenix.gradeway.entity.player

import dev.sollenix.gradeway.entity.SharedPermissionTemplateEntity
import java.util.UUID
import org.jetbrains.exposed.v1.core.dao.id.EntityID

interface PlayerPermissionTemplateEntity : SharedPermissionTemplateEntity {

    /**
     * Foreign key of the owning player for this template link.
     */
    val playerId: EntityID<UUID>
    val player: PlayerEntity

}
