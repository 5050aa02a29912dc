/*
 * Auditable link row pairing one permission template with one permission. It exposes both the raw
 * ids and the resolved entities.
 */
package dev.sollenix.gradeway.entity.permission

import dev.sollenix.gradeway.audit.Auditable
import java.util.UUID
import org.jetbrains.exposed.v1.core.dao.id.EntityID

interface PermissionTemplatePermissionEntity : Auditable {
    val templateId: EntityID<UUID>
    val permissionId: EntityID<UUID>

    val template: PermissionTemplateEntity
    val permission: PermissionEntity
}
