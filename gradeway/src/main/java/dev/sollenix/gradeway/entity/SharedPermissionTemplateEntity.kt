/*
 * Declares a link to a permission template, exposing its UUID id and the template entity.
 */
package dev.sollenix.gradeway.entity

import dev.sollenix.gradeway.entity.permission.PermissionTemplateEntity
import java.util.UUID
import org.jetbrains.exposed.v1.core.dao.id.EntityID

interface SharedPermissionTemplateEntity {

    val permissionTemplateId: EntityID<UUID>
    val permissionTemplate: PermissionTemplateEntity

}
