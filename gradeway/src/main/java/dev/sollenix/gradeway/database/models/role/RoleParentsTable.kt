/*
 * Links a child role to a parent role whose permissions it inherits. Both references form the
 * composite primary key, and deleting either role removes the edge through the cascade.
 */
package dev.sollenix.gradeway.database.models.role

import dev.sollenix.gradeway.constants.TableConstants
import java.util.UUID
import org.jetbrains.exposed.v1.core.Column
import org.jetbrains.exposed.v1.core.ReferenceOption
import org.jetbrains.exposed.v1.core.dao.id.CompositeIdTable
import org.jetbrains.exposed.v1.core.dao.id.EntityID

object RoleParentsTable : CompositeIdTable(TableConstants.ROLE_PARENTS_TABLE_NAME) {
    val parentId: Column<EntityID<UUID>> =
        reference("parent_id", RolesTable.id, ReferenceOption.CASCADE, ReferenceOption.CASCADE)
    val childId: Column<EntityID<UUID>> =
        reference("child_id", RolesTable.id, ReferenceOption.CASCADE, ReferenceOption.CASCADE)

    init {
        addIdColumn(parentId)
        addIdColumn(childId)
    }
}
