package dev.sollenix.gradeway.entity.player

import dev.sollenix.gradeway.entity.SharedAttributeEntity
import java.util.UUID
import org.jetbrains.exposed.v1.core.dao.id.EntityID

interface PlayerAttributeEntity : SharedAttributeEntity {

    /**
     * Foreign key of the owning player, which player resolves.
     */
    val playerId: EntityID<UUID>

    val player: PlayerEntity

}
