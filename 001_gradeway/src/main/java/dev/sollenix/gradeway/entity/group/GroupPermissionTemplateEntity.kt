package dev.sollenix.gradeway.entity.group

import dev.sollenix.gradeway.entity.SharedPermissionTemplateEntity
import java.util.UUID
import org.jetbrains.exposed.v1.core.dao.id.EntityID

interface GroupPermissionTemplateEntity : SharedPermissionTemplateEntity {
    /**
     * Foreign key of the owning group for this template link.
     */
    val groupId: EntityID<UUID>

    val group: GroupEntity
}
