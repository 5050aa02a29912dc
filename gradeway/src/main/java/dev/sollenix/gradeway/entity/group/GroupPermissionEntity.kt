package dev.sollenix.gradeway.entity.group

import dev.sollenix.gradeway.audit.Auditable
import dev.sollenix.gradeway.entity.SharedPermissionEntity
import org.jetbrains.exposed.v1.core.dao.id.EntityID
import java.util.UUID

/**
 * Represents a permission belonging to
 * a [GroupEntity].
 */
interface GroupPermissionEntity :
    Auditable,
    SharedPermissionEntity {
    /**
     * The [GroupEntity] [UUID].
     */
    val groupId: EntityID<UUID>

    /**
     * Gets the [GroupEntity] associated with the permission.
     */
    val group: GroupEntity
}
