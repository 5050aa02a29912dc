/*
 * Adapts a Bukkit Server to the in-game notification platform, sending player listing, UUID and
 * name lookup, and permission checks straight to the server or player, and leaving the rest of the
 * contract to subclasses.
 */
package dev.sollenix.gradeway.bukkit.notification

import dev.sollenix.gradeway.notification.drivers.ingame.IngameNotificationPlatform
import org.bukkit.Server
import org.bukkit.entity.Player
import java.util.UUID

/**
 * Base [IngameNotificationPlatform] for Bukkit-style servers, backed by the given [Server].
 */
abstract class BukkitIngameNotificationPlatform(
    private val server: Server,
) : IngameNotificationPlatform<Player> {
  /**
   * Copied into a new list, so callers get a snapshot of who is online.
   */
  override fun onlinePlayers(): Collection<Player> = server.onlinePlayers.toList()

  override fun uniqueId(player: Player): UUID = player.uniqueId

  /**
   * Null when no player with that UUID is online.
   */
  override fun playerName(uniqueId: UUID): String? = server.getPlayer(uniqueId)?.name

  override fun hasPermission(player: Player, permission: String): Boolean =
      player.hasPermission(permission)

  val supportsClickEvents: Boolean = true
}
