/*
 * Links roles to permission nodes with an enabled flag; false is an explicit deny. The pair of
 * references is the primary key, so each role holds one state per permission.
 */
package dev.sollenix.gradeway.database.models.role

import dev.sollenix.gradeway.constants.TableConstants
import dev.sollenix.gradeway.database.models.permission.PermissionsTable
import java.util.UUID
import org.jetbrains.exposed.v1.core.Column
import org.jetbrains.exposed.v1.core.ReferenceOption
import org.jetbrains.exposed.v1.core.dao.id.CompositeIdTable
import org.jetbrains.exposed.v1.core.dao.id.EntityID

object RolePermissionsTable : CompositeIdTable(TableConstants.ROLE_PERMISSIONS_TABLE_NAME) {
    val roleId: Column<EntityID<UUID>> =
        reference("role_id", RolesTable.id, ReferenceOption.CASCADE, ReferenceOption.CASCADE)
    val permissionId: Column<EntityID<UUID>> =
        reference("permission_id", PermissionsTable.id, ReferenceOption.CASCADE, ReferenceOption.CASCADE)
    val isEnabled: Column<Boolean> = bool("is_enabled").default(true)

    init {
        addIdColumn(roleId)
        addIdColumn(permissionId)
    }
}
