/*
 * Auditable permission template assigned to one player. It adds the owning player's id and entity
 * to the shared template fields.
 */
package dev.sollenix.gradeway.entity.player

import dev.sollenix.gradeway.audit.Auditable
import dev.sollenix.gradeway.entity.SharedPermissionTemplateEntity
import java.util.UUID
import org.jetbrains.exposed.v1.core.dao.id.EntityID

interface PlayerPermissionTemplateEntity : Auditable, SharedPermissionTemplateEntity {
    val playerId: EntityID<UUID>

    val player: PlayerEntity
}
