package dev.sollenix.gradeway.entity.group

import dev.sollenix.gradeway.entity.SharedPermissionEntity
import java.util.UUID
import org.jetbrains.exposed.v1.core.dao.id.EntityID

interface GroupPermissionEntity : SharedPermissionEntity {

    /**
     * Foreign key of the owning group, which group resolves.
     */
    val groupId: EntityID<UUID>

    val group: GroupEntity

}
