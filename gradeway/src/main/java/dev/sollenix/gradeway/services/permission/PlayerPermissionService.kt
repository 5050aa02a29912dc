/*
 * Declares the operations for setting, unsetting, clearing and checking permissions attached to a
 * player, each offered in three forms that identify the player by UUID, by PlayerEntity, or by one
 * String parameter named idOrName. Every change takes an Actor and returns an Arrow Either: the
 * left side holds an error type nested in PermissionService, and Right(Unit) means success. Reads
 * take no Actor and return a plain Boolean or Set, so they have no error channel. Callers choose
 * between direct and effective views by method name.
 */
package dev.sollenix.gradeway.services.permission

import arrow.core.Either
import dev.sollenix.gradeway.audit.Actor
import dev.sollenix.gradeway.entity.permission.PermissionEntity
import dev.sollenix.gradeway.entity.player.PlayerEntity
import dev.sollenix.gradeway.entity.player.PlayerPermissionEntity
import dev.sollenix.gradeway.services.PermissionService
import java.util.UUID

public interface PlayerPermissionService {

    /**
     * The enabled flag defaults to true, so leaving it out records the permission as enabled.
     * Kotlin does not let an overriding function declare its own default, so every implementation
     * inherits this true. If the node does not already exist it will be created.
     */
    public fun setPlayerPermission(
        actor: Actor,
        id: UUID,
        permission: String,
        enabled: Boolean = true,
    ): Either<PermissionService.SetPermissionError, Unit>

    public fun setPlayerPermission(
        actor: Actor,
        entity: PlayerEntity,
        permission: String,
        enabled: Boolean = true,
    ): Either<PermissionService.SetPermissionError, Unit>

    public fun setPlayerPermission(
        actor: Actor,
        idOrName: String,
        permission: String,
        enabled: Boolean = true,
    ): Either<PermissionService.SetPermissionError, Unit>

    /**
     * The Map gives each permission string its own enabled flag, and map keys are unique, so a
     * permission can appear only once per call. Failure is reported as BulkSetPermissionError
     * instead of the single-permission error type. Permission nodes which already exist will be
     * overwritten.
     */
    public fun setPlayerPermissions(
        actor: Actor,
        id: UUID,
        permissions: Map<String, Boolean>,
    ): Either<PermissionService.BulkSetPermissionError, Unit>

    public fun setPlayerPermissions(
        actor: Actor,
        entity: PlayerEntity,
        permissions: Map<String, Boolean>,
    ): Either<PermissionService.BulkSetPermissionError, Unit>

    public fun setPlayerPermissions(
        actor: Actor,
        idOrName: String,
        permissions: Map<String, Boolean>,
    ): Either<PermissionService.BulkSetPermissionError, Unit>

    /**
     * This action will only work for a permission node that already exists for the player. To
     * create a permission node which contradicts (or "subtracts") a parent, give the player the
     * permission with setPlayerPermission(..., enabled = false).
     */
    public fun unsetPlayerPermission(
        actor: Actor,
        id: UUID,
        permission: String,
    ): Either<PermissionService.UnsetPermissionError, Unit>

    public fun unsetPlayerPermission(
        actor: Actor,
        entity: PlayerEntity,
        permission: String,
    ): Either<PermissionService.UnsetPermissionError, Unit>

    public fun unsetPlayerPermission(
        actor: Actor,
        idOrName: String,
        permission: String,
    ): Either<PermissionService.UnsetPermissionError, Unit>

    /**
     * The parameter is a Collection, not a Set, so the same permission string may be passed more
     * than once. The whole call yields one BulkUnsetPermissionError or Unit.
     */
    public fun unsetPlayerPermissions(
        actor: Actor,
        id: UUID,
        permissions: Collection<String>,
    ): Either<PermissionService.BulkUnsetPermissionError, Unit>

    public fun unsetPlayerPermissions(
        actor: Actor,
        entity: PlayerEntity,
        permissions: Collection<String>,
    ): Either<PermissionService.BulkUnsetPermissionError, Unit>

    public fun unsetPlayerPermissions(
        actor: Actor,
        idOrName: String,
        permissions: Collection<String>,
    ): Either<PermissionService.BulkUnsetPermissionError, Unit>

    /**
     * There is no permission argument, so the call is addressed to the player as a whole and needs
     * only the Actor and the player key.
     */
    public fun clearPlayerPermissions(
        actor: Actor,
        id: UUID,
    ): Either<PermissionService.ClearPermissionsError, Unit>

    public fun clearPlayerPermissions(
        actor: Actor,
        entity: PlayerEntity,
    ): Either<PermissionService.ClearPermissionsError, Unit>

    public fun clearPlayerPermissions(
        actor: Actor,
        idOrName: String,
    ): Either<PermissionService.ClearPermissionsError, Unit>

    /**
     * A Boolean result cannot report a lookup failure separately from a negative answer, so false
     * covers both cases for any caller. It only checks if the permission has been explicitly
     * assigned to the player, and not any role the player has.
     */
    public fun hasPlayerPermission(id: UUID, permission: String): Boolean

    public fun hasPlayerPermission(entity: PlayerEntity, permission: String): Boolean

    public fun hasPlayerPermission(idOrName: String, permission: String): Boolean

    /**
     * The Any and All variants take the same inputs and differ only in how the answers for each
     * string in the collection are combined into one Boolean.
     */
    public fun hasPlayerAnyPermissions(id: UUID, permissions: Collection<String>): Boolean

    public fun hasPlayerAnyPermissions(entity: PlayerEntity, permissions: Collection<String>): Boolean

    public fun hasPlayerAnyPermissions(idOrName: String, permissions: Collection<String>): Boolean

    public fun hasPlayerAllPermissions(id: UUID, permissions: Collection<String>): Boolean

    public fun hasPlayerAllPermissions(entity: PlayerEntity, permissions: Collection<String>): Boolean

    public fun hasPlayerAllPermissions(idOrName: String, permissions: Collection<String>): Boolean

    /**
     * Returns PlayerPermissionEntity records, while the effective lookups below return
     * PermissionEntity. Because the result is a Set, no element is repeated under its equality.
     */
    public fun getPlayerPermissions(id: UUID): Set<PlayerPermissionEntity>

    public fun getPlayerPermissions(entity: PlayerEntity): Set<PlayerPermissionEntity>

    public fun getPlayerPermissions(idOrName: String): Set<PlayerPermissionEntity>

    /**
     * All the permissions explicitly assigned to the player, plus any permission inherited from the
     * player's roles.
     */
    public fun getEffectivePlayerPermissions(id: UUID): Set<PermissionEntity>

    public fun getEffectivePlayerPermissions(entity: PlayerEntity): Set<PermissionEntity>

    public fun getEffectivePlayerPermissions(idOrName: String): Set<PermissionEntity>

    /**
     * This check is separate from hasPlayerPermission and is paired with
     * getEffectivePlayerPermissions, so the two checks may answer differently for the same player
     * and string.
     */
    public fun hasEffectivePlayerPermission(id: UUID, permission: String): Boolean

    public fun hasEffectivePlayerPermission(entity: PlayerEntity, permission: String): Boolean

    public fun hasEffectivePlayerPermission(idOrName: String, permission: String): Boolean
}
