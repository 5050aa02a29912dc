/*
 * Links players to permission nodes with an enabled flag; false is an explicit deny. The pair of
 * references is the primary key, so each player holds one state per permission.
 */
package dev.sollenix.gradeway.database.models.player

import dev.sollenix.gradeway.constants.TableConstants
import dev.sollenix.gradeway.database.models.permission.PermissionsTable
import java.util.UUID
import org.jetbrains.exposed.v1.core.Column
import org.jetbrains.exposed.v1.core.ReferenceOption
import org.jetbrains.exposed.v1.core.dao.id.CompositeIdTable
import org.jetbrains.exposed.v1.core.dao.id.EntityID

object PlayerPermissionsTable : CompositeIdTable(TableConstants.PLAYER_PERMISSIONS_TABLE_NAME) {
    val playerId: Column<EntityID<UUID>> =
        reference("player_id", PlayersTable.id, ReferenceOption.CASCADE, ReferenceOption.CASCADE)
    val permissionId: Column<EntityID<UUID>> =
        reference("permission_id", PermissionsTable.id, ReferenceOption.CASCADE, ReferenceOption.CASCADE)
    val isEnabled: Column<Boolean> = bool("is_enabled").default(true)

    init {
        addIdColumn(playerId)
        addIdColumn(permissionId)
    }
}
