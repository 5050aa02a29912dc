/*
 * Describes a stored role: its name, weight, default flag and timestamps, plus related rows as
 * Exposed SizedIterable results. The groups, attributes, permissions and templates override the
 * shared reference interfaces with role-specific row types, so generic reference code can handle
 * roles. Name and weight changes take an acting Actor and return an Either of a RoleService error
 * or a Boolean.
 */
package dev.sollenix.gradeway.entity.role

import arrow.core.Either
import dev.sollenix.gradeway.audit.Actor
import dev.sollenix.gradeway.audit.Auditable
import dev.sollenix.gradeway.reference.AttributeReference
import dev.sollenix.gradeway.reference.GroupReference
import dev.sollenix.gradeway.reference.PermissionReference
import dev.sollenix.gradeway.reference.PermissionTemplateReference
import dev.sollenix.gradeway.services.RoleService
import java.time.Instant
import java.util.UUID
import org.jetbrains.exposed.v1.core.dao.id.EntityID
import org.jetbrains.exposed.v1.jdbc.SizedIterable

interface RoleEntity :
    Auditable,
    AttributeReference<RoleAttributeEntity>,
    PermissionReference<RolePermissionEntity>,
    PermissionTemplateReference<RolePermissionTemplateEntity>,
    GroupReference<RoleGroupEntity> {
    val id: EntityID<UUID>
    val name: String
    val weight: Int
    val isDefault: Boolean
    val createdAt: Instant
    val updatedAt: Instant

    override val groups: SizedIterable<RoleGroupEntity>
    override val attributes: SizedIterable<RoleAttributeEntity>
    override val permissions: SizedIterable<RolePermissionEntity>
    override val permissionTemplates: SizedIterable<RolePermissionTemplateEntity>
    /**
     * Both parents and children are RoleParentEntity rows, and each row holds a parentId and
     * childId pair linking two roles.
     */
    val parents: SizedIterable<RoleParentEntity>
    val children: SizedIterable<RoleParentEntity>

    fun setName(actor: Actor, name: String): Either<RoleService.SetNameError, Boolean>
    fun setWeight(actor: Actor, weight: Int): Either<RoleService.SetWeightError, Boolean>
}
