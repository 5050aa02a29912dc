/*
 * Collects every permission name the server knows: those registered with the plugin manager plus
 * the `permission` values declared on each plugin's commands, which are split on semicolons.
 */
package dev.sollenix.gradeway.bukkit.platform

import dev.sollenix.gradeway.platform.KnownPermissionSource
import org.bukkit.Server

open class BukkitKnownPermissionSource(protected val server: Server) : KnownPermissionSource {
  override fun collect(): Collection<String> {
    val registered = server.pluginManager.permissions.map { it.name }
    val commands = server.pluginManager.plugins.flatMap { plugin ->
      plugin.description.commands.values.flatMap {
        splitCommandPermission(it["permission"] as? String)
      }
    }

    // Duplicates are kept, so a name that is both registered and declared by a command appears
    // twice.
    return registered + commands
  }

  protected fun splitCommandPermission(permission: String?): List<String> =
    permission?.split(';')?.filter { it.isNotBlank() } ?: emptyList()
}
