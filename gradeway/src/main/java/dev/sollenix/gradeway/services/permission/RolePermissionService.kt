/*
 * Declares the operations for setting, unsetting, clearing and checking permissions attached to a
 * role, with the same method shapes and error types as PlayerPermissionService but keyed by UUID,
 * RoleEntity or an idOrName String. Changes need an Actor and return Either, with a
 * PermissionService error on the left and Unit on the right. Reads return Boolean or Set without
 * an Actor and without an error channel.
 */
package dev.sollenix.gradeway.services.permission

import arrow.core.Either
import dev.sollenix.gradeway.audit.Actor
import dev.sollenix.gradeway.entity.permission.PermissionEntity
import dev.sollenix.gradeway.entity.role.RoleEntity
import dev.sollenix.gradeway.entity.role.RolePermissionEntity
import dev.sollenix.gradeway.services.PermissionService
import java.util.UUID

public interface RolePermissionService {

    /**
     * Leaving out enabled passes true. Kotlin forbids overriding functions from redefining this
     * default, so all implementations share it.
     */
    public fun setRolePermission(
        actor: Actor,
        id: UUID,
        permission: String,
        enabled: Boolean = true,
    ): Either<PermissionService.SetPermissionError, Unit>

    public fun setRolePermission(
        actor: Actor,
        entity: RoleEntity,
        permission: String,
        enabled: Boolean = true,
    ): Either<PermissionService.SetPermissionError, Unit>

    public fun setRolePermission(
        actor: Actor,
        idOrName: String,
        permission: String,
        enabled: Boolean = true,
    ): Either<PermissionService.SetPermissionError, Unit>

    /**
     * Each map entry pairs one permission string with its own flag, so a single call can enable
     * some permissions and disable others. Keys cannot repeat within one call.
     */
    public fun setRolePermissions(
        actor: Actor,
        id: UUID,
        permissions: Map<String, Boolean>,
    ): Either<PermissionService.BulkSetPermissionError, Unit>

    public fun setRolePermissions(
        actor: Actor,
        entity: RoleEntity,
        permissions: Map<String, Boolean>,
    ): Either<PermissionService.BulkSetPermissionError, Unit>

    public fun setRolePermissions(
        actor: Actor,
        idOrName: String,
        permissions: Map<String, Boolean>,
    ): Either<PermissionService.BulkSetPermissionError, Unit>

    /**
     * Returns UnsetPermissionError on failure, which is a different type from the one
     * setRolePermission uses. Callers therefore handle set and unset failures separately.
     */
    public fun unsetRolePermission(
        actor: Actor,
        id: UUID,
        permission: String,
    ): Either<PermissionService.UnsetPermissionError, Unit>

    public fun unsetRolePermission(
        actor: Actor,
        entity: RoleEntity,
        permission: String,
    ): Either<PermissionService.UnsetPermissionError, Unit>

    public fun unsetRolePermission(
        actor: Actor,
        idOrName: String,
        permission: String,
    ): Either<PermissionService.UnsetPermissionError, Unit>

    /**
     * Duplicates are possible in the Collection argument, and the result is a single
     * BulkUnsetPermissionError or Unit for the whole batch.
     */
    public fun unsetRolePermissions(
        actor: Actor,
        id: UUID,
        permissions: Collection<String>,
    ): Either<PermissionService.BulkUnsetPermissionError, Unit>

    public fun unsetRolePermissions(
        actor: Actor,
        entity: RoleEntity,
        permissions: Collection<String>,
    ): Either<PermissionService.BulkUnsetPermissionError, Unit>

    public fun unsetRolePermissions(
        actor: Actor,
        idOrName: String,
        permissions: Collection<String>,
    ): Either<PermissionService.BulkUnsetPermissionError, Unit>

    /**
     * Takes no permission list, only the Actor and the role key, and reports failure as
     * ClearPermissionsError.
     */
    public fun clearRolePermissions(
        actor: Actor,
        id: UUID,
    ): Either<PermissionService.ClearPermissionsError, Unit>

    public fun clearRolePermissions(
        actor: Actor,
        entity: RoleEntity,
    ): Either<PermissionService.ClearPermissionsError, Unit>

    public fun clearRolePermissions(
        actor: Actor,
        idOrName: String,
    ): Either<PermissionService.ClearPermissionsError, Unit>

    /**
     * The Boolean answer cannot tell an unknown role apart from a role lacking the permission.
     */
    public fun hasRolePermission(id: UUID, permission: String): Boolean

    public fun hasRolePermission(entity: RoleEntity, permission: String): Boolean

    public fun hasRolePermission(idOrName: String, permission: String): Boolean

    public fun hasRoleAnyPermissions(id: UUID, permissions: Collection<String>): Boolean

    public fun hasRoleAnyPermissions(entity: RoleEntity, permissions: Collection<String>): Boolean

    public fun hasRoleAnyPermissions(idOrName: String, permissions: Collection<String>): Boolean

    public fun hasRoleAllPermissions(id: UUID, permissions: Collection<String>): Boolean

    public fun hasRoleAllPermissions(entity: RoleEntity, permissions: Collection<String>): Boolean

    public fun hasRoleAllPermissions(idOrName: String, permissions: Collection<String>): Boolean

    /**
     * Returns RolePermissionEntity records, the role-specific type, as a Set. The effective
     * lookups instead return PermissionEntity, so the two results are not interchangeable.
     */
    public fun getRolePermissions(id: UUID): Set<RolePermissionEntity>

    public fun getRolePermissions(entity: RoleEntity): Set<RolePermissionEntity>

    public fun getRolePermissions(idOrName: String): Set<RolePermissionEntity>

    public fun getEffectiveRolePermissions(id: UUID): Set<PermissionEntity>

    public fun getEffectiveRolePermissions(entity: RoleEntity): Set<PermissionEntity>

    public fun getEffectiveRolePermissions(idOrName: String): Set<PermissionEntity>

    /**
     * This check stands apart from hasRolePermission and corresponds to
     * getEffectiveRolePermissions, so results for the same role and string may differ between the
     * two.
     */
    public fun hasEffectiveRolePermission(id: UUID, permission: String): Boolean

    public fun hasEffectiveRolePermission(entity: RoleEntity, permission: String): Boolean

    public fun hasEffectiveRolePermission(idOrName: String, permission: String): Boolean
}
