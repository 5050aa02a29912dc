package dev.sollenix.gradeway.entity.permission

import java.util.UUID
import org.jetbrains.exposed.v1.core.dao.id.EntityID

interface PermissionTemplatePermissionEntity {

    /**
     * Join record linking one template to one permission by the two keys.
     */
    val templateId: EntityID<UUID>
    val permissionId: EntityID<UUID>

    val template: PermissionTemplateEntity
    val permission: PermissionEntity

}
