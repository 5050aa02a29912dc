package dev.sollenix.gradeway.services.permission

import arrow.core.Either
import dev.sollenix.gradeway.entity.permission.PermissionEntity
import dev.sollenix.gradeway.entity.player.PlayerEntity
import dev.sollenix.gradeway.entity.player.PlayerPermissionEntity
import dev.sollenix.gradeway.services.PermissionService
import java.util.UUID
import kotlin.Unit

/**
 * Permission service for players.
 */
public interface PlayerPermissionService {

    /**
     * Assigns a permission to a player. If the {@code enabled} parameter is not provided it will
     * default to {@code true}.
     *
     * If the node does not already exist it will be created.
     */
    public fun setPlayerPermission(
        id: UUID,
        permission: String,
        enabled: Boolean = true,
    ): Either<PermissionService.SetPermissionError, Unit>

    /**
     * Assigns a permission to a player. If the {@code enabled} parameter is not provided it will
     * default to {@code true}.
     *
     * If the node does not already exist it will be created.
     */
    public fun setPlayerPermission(
        entity: PlayerEntity,
        permission: String,
        enabled: Boolean = true,
    ): Either<PermissionService.SetPermissionError, Unit>

    /**
     * Assigns a permission to a player. If the {@code enabled} parameter is not provided it will
     * default to {@code true}.
     *
     * If the node does not already exist it will be created.
     */
    public fun setPlayerPermission(
        idOrName: String,
        permission: String,
        enabled: Boolean = true,
    ): Either<PermissionService.SetPermissionError, Unit>

    /**
     * Assigns permissions to a player.
     *
     * Permission nodes which already exist will be overwritten.
     */
    public fun setPlayerPermissions(
        id: UUID,
        permissions: Map<String, Boolean>,
    ): Either<PermissionService.BulkSetPermissionError, Unit>

    /**
     * Assigns permissions to a player.
     *
     * Permission nodes which already exist will be overwritten.
     */
    public fun setPlayerPermissions(
        entity: PlayerEntity,
        permissions: Map<String, Boolean>,
    ): Either<PermissionService.BulkSetPermissionError, Unit>

    /**
     * Assigns permissions to a player.
     *
     * Permission nodes which already exist will be overwritten.
     */
    public fun setPlayerPermissions(
        idOrName: String,
        permissions: Map<String, Boolean>,
    ): Either<PermissionService.BulkSetPermissionError, Unit>

    /**
     * Unassigns a permission from a player.
     *
     * This action will only work for a permission node that already exists for the player.
     * To create a permission node which contradicts (or "subtracts") a parent give
     * the player the permission with {@code setPlayerPermission(...)}.
     */
    public fun unsetPlayerPermission(
        id: UUID,
        permission: String,
    ): Either<PermissionService.UnsetPermissionError, Unit>

    /**
     * Unassigns a permission from a player.
     *
     * This action will only work for a permission node that already exists for the player.
     * To create a permission node which contradicts (or "subtracts") a parent give
     * the player the permission with {@code setPlayerPermission(...)}.
     */
    public fun unsetPlayerPermission(
        entity: PlayerEntity,
        permission: String,
    ): Either<PermissionService.UnsetPermissionError, Unit>

    /**
     * Unassigns a permission from a player.
     *
     * This action will only work for a permission node that already exists for the player.
     * To create a permission node which contradicts (or "subtracts") a parent give
     * the player the permission with {@code setPlayerPermission(...)}.
     */
    public fun unsetPlayerPermission(
        idOrName: String,
        permission: String,
    ): Either<PermissionService.UnsetPermissionError, Unit>

    /**
     * Unassigns permissions from a player.
     *
     * This action will only work for permission nodes that already exists for the player.
     * To create a permission node which contradicts (or "subtracts") a parent give
     * the player the permission with {@code setPlayerPermission(...)}.
     */
    public fun unsetPlayerPermissions(
        id: UUID,
        permissions: Collection<String>,
    ): Either<PermissionService.BulkUnsetPermissionError, Unit>

    /**
     * Unassigns permissions from a player.
     *
     * This action will only work for permission nodes that already exists for the player.
     * To create a permission node which contradicts (or "subtracts") a parent give
     * the player the permission with {@code setPlayerPermission(...)}.
     */
    public fun unsetPlayerPermissions(
        entity: PlayerEntity,
        permissions: Collection<String>,
    ): Either<PermissionService.BulkUnsetPermissionError, Unit>

    /**
     * Unassigns permissions from a player.
     *
     * This action will only work for permission nodes that already exists for the player.
     * To create a permission node which contradicts (or "subtracts") a parent give
     * the player the permission with {@code setPlayerPermission(...)}.
     */
    public fun unsetPlayerPermissions(
        idOrName: String,
        permissions: Collection<String>,
    ): Either<PermissionService.BulkUnsetPermissionError, Unit>

    /**
     * Unassigns all permissions from a player.
     */
    public fun clearPlayerPermissions(
        id: UUID,
    ): Either<PermissionService.ClearPermissionsError, Unit>

    /**
     * Unassigns all permissions from a player.
     */
    public fun clearPlayerPermissions(
        entity: PlayerEntity,
    ): Either<PermissionService.ClearPermissionsError, Unit>

    /**
     * Unassigns all permissions from a player.
     */
    public fun clearPlayerPermissions(
        idOrName: String,
    ): Either<PermissionService.ClearPermissionsError, Unit>

    /**
     * Determines if a player has the permission {@code permission}.
     *
     * Note: Keep in mind that this function only checks if the permission has been explicitly
     * assigned to the player, and not any role the player has. If you want to check
     * all the permissions the player effectively has, use {@code hasEffectivePlayerPermission(...)}
     * instead.
     */
    public fun hasPlayerPermission(
        id: UUID,
        permission: String,
    ): Boolean

    /**
     * Determines if a player has the permission {@code permission}.
     *
     * Note: Keep in mind that this function only checks if the permission has been explicitly
     * assigned to the player, and not any role the player has. If you want to check
     * all the permissions the player effectively has, use {@code hasEffectivePlayerPermission(...)}
     * instead.
     */
    public fun hasPlayerPermission(
        entity: PlayerEntity,
        permission: String,
    ): Boolean

    /**
     * Determines if a player has the permission {@code permission}.
     *
     * Note: Keep in mind that this function only checks if the permission has been explicitly
     * assigned to the player, and not any role the player has. If you want to check
     * all the permissions the player effectively has, use {@code hasEffectivePlayerPermission(...)}
     * instead.
     */
    public fun hasPlayerPermission(
        idOrName: String,
        permission: String,
    ): Boolean

    /**
     * Checks whether a player has one of the given permissions, or not.
     */
    public fun hasPlayerAnyPermissions(id: UUID, permissions: Collection<String>): Boolean

    /**
     * Checks whether a player has one of the given permissions, or not.
     */
    public fun hasPlayerAnyPermissions(entity: PlayerEntity, permissions: Collection<String>): Boolean

    /**
     * Checks whether a player has one of the given permissions, or not.
     */
    public fun hasPlayerAnyPermissions(idOrName: String, permissions: Collection<String>): Boolean

    /**
     * Checks whether a player has every given permission, or not.
     */
    public fun hasPlayerAllPermissions(id: UUID, permissions: Collection<String>): Boolean

    /**
     * Checks whether a player has every given permission, or not.
     */
    public fun hasPlayerAllPermissions(entity: PlayerEntity, permissions: Collection<String>): Boolean

    /**
     * Checks whether a player has every given permission, or not.
     */
    public fun hasPlayerAllPermissions(idOrName: String, permissions: Collection<String>): Boolean

    /**
     * Gets a list of all the permissions explicitly assigned to a player.
     *
     * Note: Keep in mind that this function only returns permissions assigned to the player, and not
     * the player's roles. If you want to get all the permissions of a player use {@code getEffectivePlayerPermissions(...)}
     * instead.
     */
    public fun getPlayerPermissions(id: UUID): Set<PlayerPermissionEntity>

    /**
     * Gets a list of all the permissions explicitly assigned to a player.
     *
     * Note: Keep in mind that this function only returns permissions assigned to the player, and not
     * the player's roles. If you want to get all the permissions of a player use {@code getEffectivePlayerPermissions(...)}
     * instead.
     */
    public fun getPlayerPermissions(entity: PlayerEntity): Set<PlayerPermissionEntity>

    /**
     * Gets a list of all the permissions explicitly assigned to a player.
     *
     * Note: Keep in mind that this function only returns permissions assigned to the player, and not
     * the player's roles. If you want to get all the permissions of a player use {@code getEffectivePlayerPermissions(...)}
     * instead.
     */
    public fun getPlayerPermissions(idOrName: String): Set<PlayerPermissionEntity>

    /* Query effective permissions */

    /**
     * Gets a list of all the player's effective permissions.
     *
     * Note: Keep in mind that this function returns all the permissions explicitly assigned to the player,
     * plus any permission inherited from the player's roles. If you want to get a list of only the permissions
     * explicitly assigned to the player use {@code getPlayerPermissions(...)} instead.
     */
    public fun getEffectivePlayerPermissions(id: UUID): Set<PermissionEntity>

    /**
     * Gets a list of all the player's effective permissions.
     *
     * Note: Keep in mind that this function returns all the permissions explicitly assigned to the player,
     * plus any permission inherited from the player's roles. If you want to get a list of only the permissions
     * explicitly assigned to the player use {@code getPlayerPermissions(...)} instead.
     */
    public fun getEffectivePlayerPermissions(entity: PlayerEntity): Set<PermissionEntity>

    /**
     * Gets a list of all the player's effective permissions.
     *
     * Note: Keep in mind that this function returns all the permissions explicitly assigned to the player,
     * plus any permission inherited from the player's roles. If you want to get a list of only the permissions
     * explicitly assigned to the player use {@code getPlayerPermissions(...)} instead.
     */
    public fun getEffectivePlayerPermissions(idOrName: String): Set<PermissionEntity>

    /**
     * Determines if a player has the permission {@code permission}.
     *
     * Note: Keep in mind that this function checks if the permission has been explicitly
     * assigned to the player, or inherited from any role the player has. If you want to check
     * if the permission has been explicitly assigned to the player, use {@code hasPlayerPermission(...)}
     * instead.
     */
    public fun hasEffectivePlayerPermission(
        id: UUID,
        permission: String,
    ): Boolean

    /**
     * Determines if a player has the permission {@code permission}.
     *
     * Note: Keep in mind that this function checks if the permission has been explicitly
     * assigned to the player, or inherited from any role the player has. If you want to check
     * if the permission has been explicitly assigned to the player, use {@code hasPlayerPermission(...)}
     * instead.
     */
    public fun hasEffectivePlayerPermission(
        entity: PlayerEntity,
        permission: String,
    ): Boolean

    /**
     * Determines if a player has the permission {@code permission}.
     *
     * Note: Keep in mind that this function checks if the permission has been explicitly
     * assigned to the player, or inherited from any role the player has. If you want to check
     * if the permission has been explicitly assigned to the player, use {@code hasPlayerPermission(...)}
     * instead.
     */
    public fun hasEffectivePlayerPermission(
        idOrName: String,
        permission: String,
    ): Boolean
}
