package dev.sollenix.gradeway.reference

import arrow.core.Either
import dev.sollenix.gradeway.services.PermissionService
import org.jetbrains.exposed.v1.jdbc.SizedIterable

/**
 * Represents a reference entity that provides read and modify operations
 * to a permission store.
 *
 * @param TReference the reference type being extended
 */
interface PermissionReference<TReference> {

	/**
	 * Returns the iterable of referenced permissions.
	 *
	 * @return the iterable of permissions in this permission reference
	 */
	val permissions: SizedIterable<TReference>

	/**
	 * Sets the permission. If the permission is currently set, then the operation fails with an error.
	 *
	 * @param permission the permission to set
	 * @param enabled the value of the permission
	 * @return an [Either] indicating the result of the operation; [Unit] if the operation succeeded or
	 *   a [PermissionService.SetPermissionError] if the operation failed
	 */
	fun setPermission(
		permission: String,
		enabled: Boolean = true
	): Either<PermissionService.SetPermissionError, Unit>

	/**
	 * Sets the specified permissions to the object. If any permission is set already, then the
	 * operation fails with an error.
	 *
	 * @param permissions the permissions to set based on value
	 * @return an [Either] indicating the result of the operation; [Unit] if the operation succeeded or
	 *   a [PermissionService.BulkSetPermissionError] if the operation failed
	 */
	fun setPermissions(
		permissions: Map<String, Boolean>
	): Either<PermissionService.BulkSetPermissionError, Unit>

	/**
	 * Unsets the denoted permission. If the object does not have the permission set, then the operation
	 * fails with an error.
	 *
	 * @param permission the permission to unset
	 * @return an [Either] indicating the result of the operation; [Unit] if the operation succeeded or
	 *   a [PermissionService.UnsetPermissionError] if the operation failed
	 */
	fun unsetPermission(permission: String): Either<PermissionService.UnsetPermissionError, Unit>

	/**
	 * Unsets the listed permissions. If any permission is not set, then the operation fails with an
	 * error.
	 *
	 * @param permissions the permissions to unset
	 * @return an [Either] indicating the result of the operation; [Unit] if the operation succeeded or
	 *   a [PermissionService.BulkUnsetPermissionError] if the operation failed
	 */
	fun unsetPermissions(
		permissions: Collection<String>
	): Either<PermissionService.BulkUnsetPermissionError, Unit>

	/**
	 * Clears all the permissions set for the object.
	 *
	 * @return an [Either] containing a [PermissionService.ClearPermissionsError] if the operation failed
	 */
	fun clearPermissions(): Either<PermissionService.ClearPermissionsError, Unit>

	/**
	 * Checks a single permission node against this object's set permissions.
	 */
	fun hasPermission(permission: String): Boolean

	/**
	 * True when at least one of the given permissions is held.
	 */
	fun hasAnyPermissions(permissions: Collection<String>): Boolean

	/**
	 * True only when every one of the given permissions is held.
	 */
	fun hasAllPermissions(permissions: Collection<String>): Boolean
}
