/*
 * Links players to permission templates; both references form the composite primary key, and
 * deleting a player or template removes its links through the cascade.
 */
package dev.sollenix.gradeway.database.models.player

import dev.sollenix.gradeway.constants.TableConstants
import dev.sollenix.gradeway.database.models.permission.PermissionTemplatesTable
import java.util.UUID
import org.jetbrains.exposed.v1.core.Column
import org.jetbrains.exposed.v1.core.ReferenceOption
import org.jetbrains.exposed.v1.core.dao.id.CompositeIdTable
import org.jetbrains.exposed.v1.core.dao.id.EntityID

object PlayerPermissionTemplatesTable : CompositeIdTable(TableConstants.PLAYER_PERMISSION_TEMPLATES_TABLE_NAME) {
    val playerId: Column<EntityID<UUID>> =
        reference("player_id", PlayersTable.id, ReferenceOption.CASCADE, ReferenceOption.CASCADE)
    val permissionTemplateId: Column<EntityID<UUID>> = reference(
        "permission_template_id",
        PermissionTemplatesTable.id,
        ReferenceOption.CASCADE,
        ReferenceOption.CASCADE
    )

    init {
        addIdColumn(playerId)
        addIdColumn(permissionTemplateId)
    }
}
