/*
 * Declares permission operations for a holder: checks by permission string, and changes that carry
 * an Actor and return Either with a PermissionService error on the left and Unit on success.
 */
package dev.sollenix.gradeway.reference

import arrow.core.Either
import dev.sollenix.gradeway.audit.Actor
import dev.sollenix.gradeway.services.PermissionService
import org.jetbrains.exposed.v1.jdbc.SizedIterable

interface PermissionReference<TReference : Any> {
    val permissions: SizedIterable<TReference>

    /**
     * Sets the permission. If the permission is currently set to the same value, then the operation
     * fails with an error. If the node does not already exist it will be created.
     */
    fun setPermission(
        actor: Actor,
        permission: String,
        enabled: Boolean = true
    ): Either<PermissionService.SetPermissionError, Unit>

    /**
     * Permission nodes which already exist will be overwritten.
     */
    fun setPermissions(
        actor: Actor,
        permissions: Map<String, Boolean>
    ): Either<PermissionService.BulkSetPermissionError, Unit>

    /**
     * Unsets the denoted permission. If the holder does not have the permission set, then the
     * operation fails with an error. To contradict (or "subtract") an inherited permission, set it
     * with enabled = false instead.
     */
    fun unsetPermission(actor: Actor, permission: String): Either<PermissionService.UnsetPermissionError, Unit>

    /**
     * If any permission is not set, then the operation fails with an error.
     */
    fun unsetPermissions(
        actor: Actor,
        permissions: Collection<String>
    ): Either<PermissionService.BulkUnsetPermissionError, Unit>

    fun clearPermissions(actor: Actor): Either<PermissionService.ClearPermissionsError, Unit>

    /**
     * Checks a single permission node against this holder's own set permissions only.
     */
    fun hasPermission(permission: String): Boolean
    /**
     * These differ only in matching any or all of the collection. What an empty collection gives
     * is up to the implementer.
     */
    fun hasAnyPermissions(permissions: Collection<String>): Boolean
    fun hasAllPermissions(permissions: Collection<String>): Boolean
}
