/*
 * Links roles to groups; both references form the composite primary key, so a role is in a group at
 * most once, and deleting either side removes the link through the cascade.
 */
package dev.sollenix.gradeway.database.models.role

import dev.sollenix.gradeway.constants.TableConstants
import dev.sollenix.gradeway.database.models.group.GroupsTable
import java.util.UUID
import org.jetbrains.exposed.v1.core.Column
import org.jetbrains.exposed.v1.core.ReferenceOption
import org.jetbrains.exposed.v1.core.dao.id.CompositeIdTable
import org.jetbrains.exposed.v1.core.dao.id.EntityID

object RoleGroupsTable : CompositeIdTable(TableConstants.ROLE_GROUPS_TABLE_NAME) {
    val roleId: Column<EntityID<UUID>> =
        reference("role_id", RolesTable.id, ReferenceOption.CASCADE, ReferenceOption.CASCADE)
    val groupId: Column<EntityID<UUID>> =
        reference("group_id", GroupsTable.id, ReferenceOption.CASCADE, ReferenceOption.CASCADE)

    init {
        addIdColumn(roleId)
        addIdColumn(groupId)
    }
}
