/*
 * Declares the permission operations of a holder kind whose permissions are kept by its own
 * service (groups, in GroupService). The methods match PermissionReference one to one, with the
 * holder passed first, so a DAO entity can delegate to them with `this`; the changing calls also
 * take the holder as an idOrName String, as the command layer does. TEntity is the holder type and
 * TPermission its permission row type.
 */
package dev.sollenix.gradeway.services.shared

import arrow.core.Either
import dev.sollenix.gradeway.audit.Actor
import dev.sollenix.gradeway.services.PermissionService

interface SharedPermissionService<TEntity : Any, TPermission : Any> {
    /**
     * The same value set twice fails with PermissionAlreadySet; the other value flips the stored
     * flag. If the node does not already exist it will be created, as a wildcard node when it ends
     * in `*`.
     */
    fun setPermission(actor: Actor, entity: TEntity, permission: String, enabled: Boolean = true): Either<PermissionService.SetPermissionError, Unit>
    fun setPermission(actor: Actor, idOrName: String, permission: String, enabled: Boolean = true): Either<PermissionService.SetPermissionError, Unit>

    /**
     * Permission nodes which already exist will be overwritten.
     */
    fun setPermissions(actor: Actor, entity: TEntity, permissions: Map<String, Boolean>): Either<PermissionService.BulkSetPermissionError, Unit>

    /**
     * This only works for a node the holder has set. To contradict an inherited permission, set it
     * with enabled = false instead.
     */
    fun unsetPermission(actor: Actor, entity: TEntity, permission: String): Either<PermissionService.UnsetPermissionError, Unit>
    fun unsetPermission(actor: Actor, idOrName: String, permission: String): Either<PermissionService.UnsetPermissionError, Unit>

    /**
     * If any permission is not set, the whole call fails with PermissionsNotSet and nothing is
     * removed.
     */
    fun unsetPermissions(actor: Actor, entity: TEntity, permissions: Collection<String>): Either<PermissionService.BulkUnsetPermissionError, Unit>

    fun clearPermissions(actor: Actor, entity: TEntity): Either<PermissionService.ClearPermissionsError, Unit>
    fun clearPermissions(actor: Actor, idOrName: String): Either<PermissionService.ClearPermissionsError, Unit>

    /**
     * Only the holder's own enabled nodes count, matched as PermissionEntity.validatePermission
     * does.
     */
    fun hasPermission(entity: TEntity, permission: String): Boolean
    fun hasAnyPermissions(entity: TEntity, permissions: Collection<String>): Boolean
    fun hasAllPermissions(entity: TEntity, permissions: Collection<String>): Boolean

    fun getPermissions(entity: TEntity): Set<TPermission>
}
