/*
 * Auditable link between one role and one group. Its id is an Exposed CompositeID, and the
 * separate role and group ids sit beside it.
 */
package dev.sollenix.gradeway.entity.role

import dev.sollenix.gradeway.audit.Auditable
import dev.sollenix.gradeway.entity.group.GroupEntity
import java.util.UUID
import org.jetbrains.exposed.v1.core.dao.id.CompositeID
import org.jetbrains.exposed.v1.core.dao.id.EntityID

interface RoleGroupEntity : Auditable {
    val id: EntityID<CompositeID>
    val roleId: EntityID<UUID>
    val groupId: EntityID<UUID>

    val role: RoleEntity
    val group: GroupEntity
}
