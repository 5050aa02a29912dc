/*
 * Auditable edge between two roles. It holds the parent and child ids plus both resolved role
 * entities.
 */
package dev.sollenix.gradeway.entity.role

import dev.sollenix.gradeway.audit.Auditable
import java.util.UUID
import org.jetbrains.exposed.v1.core.dao.id.EntityID

interface RoleParentEntity : Auditable {
    val parentId: EntityID<UUID>
    val childId: EntityID<UUID>

    val parent: RoleEntity
    val child: RoleEntity
}
