/*
 * Links roles to permission templates; both references form the composite primary key, and
 * deleting a role or template removes its links through the cascade.
 */
package dev.sollenix.gradeway.database.models.role

import dev.sollenix.gradeway.constants.TableConstants
import dev.sollenix.gradeway.database.models.permission.PermissionTemplatesTable
import java.util.UUID
import org.jetbrains.exposed.v1.core.Column
import org.jetbrains.exposed.v1.core.ReferenceOption
import org.jetbrains.exposed.v1.core.dao.id.CompositeIdTable
import org.jetbrains.exposed.v1.core.dao.id.EntityID

object RolePermissionTemplatesTable : CompositeIdTable(TableConstants.ROLE_PERMISSION_TEMPLATES_TABLE_NAME) {
    val roleId: Column<EntityID<UUID>> =
        reference("role_id", RolesTable.id, ReferenceOption.CASCADE, ReferenceOption.CASCADE)
    val permissionTemplateId: Column<EntityID<UUID>> =
        reference("permission_template_id", PermissionTemplatesTable.id, ReferenceOption.CASCADE, ReferenceOption.CASCADE)

    init {
        addIdColumn(roleId)
        addIdColumn(permissionTemplateId)
    }
}
