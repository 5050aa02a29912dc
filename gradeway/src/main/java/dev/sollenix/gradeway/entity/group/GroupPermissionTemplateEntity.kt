package dev.sollenix.gradeway.entity.group

import dev.sollenix.gradeway.audit.Auditable
import dev.sollenix.gradeway.entity.SharedPermissionTemplateEntity
import org.jetbrains.exposed.v1.core.dao.id.EntityID
import java.util.UUID

/**
 * Represents a permission template
 * that can be associated with a [GroupEntity].
 */
interface GroupPermissionTemplateEntity :
    Auditable,
    SharedPermissionTemplateEntity {
    /**
     * The [GroupEntity] [UUID].
     */
    val groupId: EntityID<UUID>

    /**
     * Gets the [GroupEntity] associated with the permission template.
     */
    val group: GroupEntity
}
