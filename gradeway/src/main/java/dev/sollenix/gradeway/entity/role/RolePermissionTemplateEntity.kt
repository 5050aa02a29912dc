/*
 * Auditable permission template assigned to one role. It adds the owning role's id and entity to
 * the shared template fields.
 */
package dev.sollenix.gradeway.entity.role

import dev.sollenix.gradeway.audit.Auditable
import dev.sollenix.gradeway.entity.SharedPermissionTemplateEntity
import java.util.UUID
import org.jetbrains.exposed.v1.core.dao.id.EntityID

interface RolePermissionTemplateEntity : Auditable, SharedPermissionTemplateEntity {
    val roleId: EntityID<UUID>

    val role: RoleEntity
}
