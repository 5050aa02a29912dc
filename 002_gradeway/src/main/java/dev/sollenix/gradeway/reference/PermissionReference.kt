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
    fun getPermissions(): SizedIterable<TReference>

    fun setPermission(
        actor: Actor,
        permission: String,
        enabled: Boolean = true
    ): Either<PermissionService.SetPermissionError, Unit>

    fun setPermissions(
        actor: Actor,
        permissions: Map<String, Boolean>
    ): Either<PermissionService.BulkSetPermissionError, Unit>

    fun unsetPermission(actor: Actor, permission: String): Either<PermissionService.UnsetPermissionError, Unit>

    fun unsetPermissions(
        actor: Actor,
        permissions: Collection<String>
    ): Either<PermissionService.BulkUnsetPermissionError, Unit>

    fun clearPermissions(actor: Actor): Either<PermissionService.ClearPermissionsError, Unit>

    fun hasPermission(permission: String): Boolean
    /**
     * These differ only in matching any or all of the collection. What an empty collection gives
     * is up to the implementer.
     */
    fun hasAnyPermissions(permissions: Collection<String>): Boolean
    fun hasAllPermissions(permissions: Collection<String>): Boolean
}
