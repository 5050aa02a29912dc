/*
 * Auditable attribute owned by one player. It adds the owning player's id and entity to the shared
 * attribute fields.
 */
package dev.sollenix.gradeway.entity.player

import dev.sollenix.gradeway.audit.Auditable
import dev.sollenix.gradeway.entity.SharedAttributeEntity
import java.util.UUID
import org.jetbrains.exposed.v1.core.dao.id.EntityID

interface PlayerAttributeEntity : Auditable, SharedAttributeEntity {
    val playerId: EntityID<UUID>

    val player: PlayerEntity
}
