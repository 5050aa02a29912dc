/*
 * Links a permission template to the permission nodes it holds. Both references form the composite
 * primary key, and deleting a template or a node removes its links through the cascade. There is
 * no enabled flag: every permission of a template grants.
 */
package dev.sollenix.gradeway.database.models.permission

import dev.sollenix.gradeway.constants.TableConstants
import java.util.UUID
import org.jetbrains.exposed.v1.core.Column
import org.jetbrains.exposed.v1.core.ReferenceOption
import org.jetbrains.exposed.v1.core.dao.id.CompositeIdTable
import org.jetbrains.exposed.v1.core.dao.id.EntityID

object PermissionTemplatePermissionsTable : CompositeIdTable(TableConstants.PERMISSION_TEMPLATE_PERMISSIONS_TABLE_NAME) {
    val templateId: Column<EntityID<UUID>> =
        reference("template_id", PermissionTemplatesTable.id, ReferenceOption.CASCADE, ReferenceOption.CASCADE)
    val permissionId: Column<EntityID<UUID>> =
        reference("permission_id", PermissionsTable.id, ReferenceOption.CASCADE, ReferenceOption.CASCADE)

    init {
        addIdColumn(templateId)
        addIdColumn(permissionId)
    }
}
