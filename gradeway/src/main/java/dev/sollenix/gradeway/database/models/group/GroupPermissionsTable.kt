/*
 * Stores per-group permission settings with one row per group and permission pair, keyed by both
 * ids. A boolean flag marks each pairing as enabled or not, and rows follow their group or
 * permission through cascading references.
 */
package dev.sollenix.gradeway.database.models.group

import dev.sollenix.gradeway.constants.TableConstants
import dev.sollenix.gradeway.database.models.permission.PermissionsTable
import org.jetbrains.exposed.v1.core.Column
import org.jetbrains.exposed.v1.core.ReferenceOption
import org.jetbrains.exposed.v1.core.dao.id.CompositeIdTable
import org.jetbrains.exposed.v1.core.dao.id.EntityID
import java.util.UUID

object GroupPermissionsTable : CompositeIdTable(TableConstants.GROUP_PERMISSIONS_TABLE_NAME) {
    val groupId: Column<EntityID<UUID>> =
        reference("group_id", GroupsTable.id, ReferenceOption.CASCADE, ReferenceOption.CASCADE)
    val permissionId: Column<EntityID<UUID>> =
        reference("permission_id", PermissionsTable.id, ReferenceOption.CASCADE, ReferenceOption.CASCADE)
    /**
     * A row inserted without a value for this flag is stored as enabled.
     */
    val isEnabled: Column<Boolean> = bool("is_enabled").default(true)

    /**
     * The two references form the composite key, so a group has at most one row for each
     * permission.
     */
    init {
        addIdColumn(groupId)
        addIdColumn(permissionId)
    }
}
