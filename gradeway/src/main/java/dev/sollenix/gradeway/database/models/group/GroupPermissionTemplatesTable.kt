/*
 * Links groups to permission templates in a join table whose key is the pair of group id and
 * template id. Deleting or re-keying a group or a template cascades to its link rows.
 */
package dev.sollenix.gradeway.database.models.group

import dev.sollenix.gradeway.constants.TableConstants
import dev.sollenix.gradeway.database.models.permission.PermissionTemplatesTable
import org.jetbrains.exposed.v1.core.Column
import org.jetbrains.exposed.v1.core.ReferenceOption
import org.jetbrains.exposed.v1.core.dao.id.CompositeIdTable
import org.jetbrains.exposed.v1.core.dao.id.EntityID
import java.util.UUID

object GroupPermissionTemplatesTable : CompositeIdTable(TableConstants.GROUP_PERMISSION_TEMPLATES_TABLE_NAME) {
    val groupId: Column<EntityID<UUID>> =
        reference("group_id", GroupsTable.id, ReferenceOption.CASCADE, ReferenceOption.CASCADE)
    val permissionTemplateId: Column<EntityID<UUID>> = reference(
        "permission_template_id",
        PermissionTemplatesTable.id,
        ReferenceOption.CASCADE,
        ReferenceOption.CASCADE
    )

    /**
     * Registering both references as id columns makes the pair the table's composite primary key.
     */
    init {
        addIdColumn(groupId)
        addIdColumn(permissionTemplateId)
        // A unique index on the same pair also ensures that a group is linked to a given template
        // at most once.
        uniqueIndex(groupId, permissionTemplateId)
    }
}
