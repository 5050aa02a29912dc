/*
 * Sends translatable messages to players by handing the Adventure component straight to the
 * player.
 */
package dev.sollenix.gradeway.paper.notification

import dev.sollenix.gradeway.bukkit.notification.BukkitIngameNotificationPlatform
import net.kyori.adventure.text.TranslatableComponent
import org.bukkit.Server
import org.bukkit.entity.Player

class PaperIngameNotificationPlatform(server: Server) : BukkitIngameNotificationPlatform(server) {
    override fun sendTranslatedMessage(player: Player, component: TranslatableComponent) {
        // Paper players accept Adventure components directly, so no conversion is needed.
        player.sendMessage(component)
    }
}
