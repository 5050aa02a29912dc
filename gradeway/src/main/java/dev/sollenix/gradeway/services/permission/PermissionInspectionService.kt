/*
 * Declares the read side of permission resolution: why a player holds a permission (every route a
 * grant takes through the player's own nodes, templates, roles, groups and parent roles) and who
 * holds a permission at all. Nothing here changes data, so no call takes an Actor or returns an
 * Either.
 */
package dev.sollenix.gradeway.services.permission

import dev.sollenix.gradeway.entity.permission.PermissionEntity
import dev.sollenix.gradeway.entity.player.PlayerEntity
import java.util.UUID

interface PermissionInspectionService {
    /**
     * Each grant describes one route by which the permission reaches the player. The list is empty
     * when the player does not effectively hold the permission, even if some route matches.
     */
    fun explainPlayerPermission(player: PlayerEntity, permission: String): List<PermissionGrant>

    /**
     * Roles and players that effectively hold the permission, each list sorted by lower-cased
     * name. A holder is direct when its own enabled node matches; any other route is inherited.
     */
    fun findPermissionHolders(permission: String): PermissionHolders

    /**
     * One step of a grant path. There are exactly these four kinds.
     */
    sealed interface GrantSource {
        val id: UUID
        val name: String

        data class Player(override val id: UUID, override val name: String) : GrantSource
        data class Role(override val id: UUID, override val name: String) : GrantSource
        data class Group(override val id: UUID, override val name: String) : GrantSource
        data class Template(override val id: UUID, override val name: String) : GrantSource
    }

    /**
     * The path runs from the holder outwards and ends with the source that owns the matching node.
     */
    data class PermissionGrant(val path: List<GrantSource>, val permission: PermissionEntity)

    data class PermissionHolder(val id: UUID, val name: String, val direct: Boolean)

    data class PermissionHolders(val roles: List<PermissionHolder>, val players: List<PermissionHolder>)
}
