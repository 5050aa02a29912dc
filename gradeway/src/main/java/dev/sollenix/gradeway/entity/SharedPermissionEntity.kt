/*
 * Declares a link to a permission by its UUID id, with a writable enabled flag.
 */
package dev.sollenix.gradeway.entity

import dev.sollenix.gradeway.entity.permission.PermissionEntity
import java.util.UUID
import org.jetbrains.exposed.v1.core.dao.id.EntityID

interface SharedPermissionEntity {

    val permissionId: EntityID<UUID>
    var isEnabled: Boolean

    val permission: PermissionEntity

}
