/*
 * Routes a player's permission queries through Gradeway when a lifecycle is given, and falls back
 * to Bukkit's own PermissibleBase otherwise. Every queried node name is recorded, and both
 * Permission overloads delegate to the string check.
 */
package dev.sollenix.gradeway.bukkit.permission

import dev.sollenix.gradeway.GradewayLifecycle
import dev.sollenix.gradeway.bukkit.config.BukkitPlatformConfig
import org.bukkit.entity.Player
import org.bukkit.permissions.Permission
import org.bukkit.permissions.PermissibleBase

/**
 * A `org.bukkit.permissions.PermissibleBase` that consults Gradeway's
 * effective permission model for `hasPermission`, and treats `isPermissionSet`
 * the same as `hasPermission`.
 */
class GradewayPermissibleBase(
    private val gradeway: GradewayLifecycle<BukkitPlatformConfig>?,
    val player: Player?,
) : PermissibleBase(player) {
  /**
   * A node counts as set only when it is granted, so denied nodes report as unset.
   */
  override fun isPermissionSet(name: String): Boolean = hasPermission(name)

  override fun isPermissionSet(perm: Permission): Boolean = isPermissionSet(perm.name)

  override fun hasPermission(perm: Permission): Boolean = hasPermission(perm.name)

  override fun hasPermission(inName: String): Boolean {
    // Recorded before the player check, so names are collected even without a player.
    gradeway?.knownPermissions?.record(inName)
    // With no player there is no UUID to resolve, so the check is denied.
    val playerId = player?.uniqueId ?: return false
    return if (gradeway == null) super.hasPermission(inName)
    else gradeway.permissions.hasEffectivePlayerPermission(playerId, inName)
  }

  // With disableOp set, an existing op flag is revoked and no operator status is reported;
  // otherwise the player's own op status is.
  override fun isOp(): Boolean {
    val config: BukkitPlatformConfig? = gradeway?.configs?.platformEntry?.config
    return if (config?.disableOp == true) {
      // Clears the flag only when it is set.
      if (player?.isOp == true) setOp(false)
      false
    } else {
      super.isOp()
    }
  }
}
