/*
 * Auditable permission owned by one role. It adds the owning role's id and entity to the shared
 * permission fields.
 */
package dev.sollenix.gradeway.entity.role

import dev.sollenix.gradeway.audit.Auditable
import dev.sollenix.gradeway.entity.SharedPermissionEntity
import java.util.UUID
import org.jetbrains.exposed.v1.core.dao.id.EntityID

interface RolePermissionEntity : Auditable, SharedPermissionEntity {
    val roleId: EntityID<UUID>

    val role: RoleEntity
}
