/*
 * The permission operations of groups, which GroupService inherits from SharedPermissionService:
 * CommonGroupService delegates to this class. The work is done by the SubjectPermissions shared
 * with the player and role permissions of CommonPermissionService.
 */
package dev.sollenix.gradeway.services

import arrow.core.Either
import dev.sollenix.gradeway.CommonGradeway
import dev.sollenix.gradeway.audit.Actor
import dev.sollenix.gradeway.database.models.group.DatabaseGroupEntity
import dev.sollenix.gradeway.database.models.group.DatabaseGroupPermissionEntity
import dev.sollenix.gradeway.database.models.group.GroupPermissionsTable
import dev.sollenix.gradeway.entity.group.GroupEntity
import dev.sollenix.gradeway.entity.group.GroupPermissionEntity
import dev.sollenix.gradeway.services.shared.SharedPermissionService

/**
 * Only set, unset and clear take a group by id or name. The bulk forms, the checks and
 * getPermissions take a GroupEntity only.
 */
public class CommonGroupPermissionService(private val gradeway: CommonGradeway<*>) :
    SharedPermissionService<GroupEntity, GroupPermissionEntity> {
    /**
     * A single SubjectPermissions bound to the group permission table and keyed by its group
     * column and permission column.
     */
    private val own = SubjectPermissions(gradeway, DatabaseGroupPermissionEntity, GroupPermissionsTable.groupId, GroupPermissionsTable.permissionId)

    /**
     * The lambda reads the group again by the entity's id each time it is called, so only the id
     * of the passed entity is used.
     */
    private fun find(entity: GroupEntity): () -> Any? = { DatabaseGroupEntity.findById(entity.id.value) }
    private fun find(idOrName: String): () -> Any? = { findGroup(idOrName) }

    /**
     * A single set wraps one node in a map and passes failIfSet = true, while setPermissions
     * passes false. Both go through the same own.set.
     */
    override fun setPermission(actor: Actor, entity: GroupEntity, permission: String, enabled: Boolean): Either<PermissionService.SetPermissionError, Unit> =
        own.set(actor, find(entity), mapOf(permission to enabled), failIfSet = true)

    override fun setPermission(actor: Actor, idOrName: String, permission: String, enabled: Boolean): Either<PermissionService.SetPermissionError, Unit> =
        own.set(actor, find(idOrName), mapOf(permission to enabled), failIfSet = true)

    /**
     * toBulk maps the single-node error type of own.set onto the bulk error type.
     */
    override fun setPermissions(actor: Actor, entity: GroupEntity, permissions: Map<String, Boolean>): Either<PermissionService.BulkSetPermissionError, Unit> =
        own.set(actor, find(entity), permissions, failIfSet = false).mapLeft { it.toBulk() }

    /**
     * A single unset is a one-element list sent through the same own.unset as the bulk form.
     */
    override fun unsetPermission(actor: Actor, entity: GroupEntity, permission: String): Either<PermissionService.UnsetPermissionError, Unit> =
        own.unset(actor, find(entity), listOf(permission))

    override fun unsetPermission(actor: Actor, idOrName: String, permission: String): Either<PermissionService.UnsetPermissionError, Unit> =
        own.unset(actor, find(idOrName), listOf(permission))

    override fun unsetPermissions(actor: Actor, entity: GroupEntity, permissions: Collection<String>): Either<PermissionService.BulkUnsetPermissionError, Unit> =
        own.unset(actor, find(entity), permissions).mapLeft { it.toBulk() }

    override fun clearPermissions(actor: Actor, entity: GroupEntity): Either<PermissionService.ClearPermissionsError, Unit> = own.clear(actor, find(entity))
    override fun clearPermissions(actor: Actor, idOrName: String): Either<PermissionService.ClearPermissionsError, Unit> = own.clear(actor, find(idOrName))

    override fun hasPermission(entity: GroupEntity, permission: String): Boolean = own.has(find(entity), permission)
    /**
     * Each node is a separate hasPermission call with its own group lookup. By Kotlin's any and
     * all, an empty collection gives false here and true in hasAllPermissions.
     */
    override fun hasAnyPermissions(entity: GroupEntity, permissions: Collection<String>): Boolean = permissions.any { hasPermission(entity, it) }
    override fun hasAllPermissions(entity: GroupEntity, permissions: Collection<String>): Boolean = permissions.all { hasPermission(entity, it) }

    /**
     * Returns what own.get collects for the group found by the entity's id.
     */
    override fun getPermissions(entity: GroupEntity): Set<GroupPermissionEntity> = own.get(find(entity))
}
