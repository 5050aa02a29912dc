package dev.sollenix.gradeway.entity.group

import dev.sollenix.gradeway.entity.role.RoleEntity
import dev.sollenix.gradeway.reference.PermissionReference
import dev.sollenix.gradeway.reference.PermissionTemplateReference
import java.time.Instant
import java.util.UUID
import org.jetbrains.exposed.v1.core.dao.id.EntityID
import org.jetbrains.exposed.v1.jdbc.SizedIterable

interface GroupEntity :
    PermissionReference<GroupPermissionEntity>,
    PermissionTemplateReference<GroupPermissionTemplateEntity> {

    val id: EntityID<UUID>

    val name: String

    /**
     * Mutable weight used as the group's default.
     */
    var defaultWeight: Int

    val createdAt: Instant
    val updatedAt: Instant

    /**
     * Roles tied to this group, read as a lazily evaluated SizedIterable.
     */
    val roles: SizedIterable<RoleEntity>

}
