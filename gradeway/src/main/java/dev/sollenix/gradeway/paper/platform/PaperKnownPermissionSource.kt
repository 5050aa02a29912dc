/*
 * Adds the permissions of every command in the server's command map, each split by
 * splitCommandPermission, to the Bukkit list; plus concatenates, so duplicates stay.
 */
package dev.sollenix.gradeway.paper.platform

import dev.sollenix.gradeway.bukkit.platform.BukkitKnownPermissionSource
import org.bukkit.Server

class PaperKnownPermissionSource(server: Server) : BukkitKnownPermissionSource(server) {
    override fun collect(): Collection<String> {
        val commandPermissions = buildList {
            for (command in server.commandMap.knownCommands.values) {
                addAll(splitCommandPermission(command.permission))
            }
        }

        return super.collect() + commandPermissions
    }
}
