package dev.sollenix.gradeway.entity.group

import dev.sollenix.gradeway.audit.Auditable
import dev.sollenix.gradeway.entity.role.RoleEntity
import dev.sollenix.gradeway.reference.PermissionReference
import dev.sollenix.gradeway.reference.PermissionTemplateReference
import org.jetbrains.exposed.v1.core.dao.id.EntityID
import org.jetbrains.exposed.v1.jdbc.SizedIterable
import java.time.Instant
import java.util.UUID

/**
 * Represents a permission [group][GroupEntity].
 *
 * A GROUP is an organizational unit used to
 * structure and contextually isolate roles and permission.
 */
interface GroupEntity : Auditable,
    PermissionReference<GroupPermissionEntity>,
    PermissionTemplateReference<GroupPermissionTemplateEntity> {
    /**
     * The [GroupEntity] unique Identifier.
     */
    val id: EntityID<UUID>

    /**
     * The [GroupEntity] name.
     */
    val name: String

    /**
     * The default weight assigned to a [RoleEntity] upon creation.
     */
    var defaultWeight: Int

    /**
     * The [GroupEntity] [Instant] of creation.
     */
    val createdAt: Instant

    /**
     * The latest [Instant] the [GroupEntity] was updated.
     */
    val updatedAt: Instant

    /**
     * Gets all [ROLES][RoleEntity] associated with this [GroupEntity].
     */
    val roles: SizedIterable<RoleEntity>
}
