/*
 * Auditable attribute owned by one role. It adds the owning role's id and entity to the shared
 * attribute fields.
 */
package dev.sollenix.gradeway.entity.role

import dev.sollenix.gradeway.audit.Auditable
import dev.sollenix.gradeway.entity.SharedAttributeEntity
import java.util.UUID
import org.jetbrains.exposed.v1.core.dao.id.EntityID

interface RoleAttributeEntity : Auditable, SharedAttributeEntity {
    val roleId: EntityID<UUID>

    val role: RoleEntity
}
