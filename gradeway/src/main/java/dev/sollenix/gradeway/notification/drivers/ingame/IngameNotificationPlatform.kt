/*
 * Hides the player type, so the in-game notifier can list players, check permissions, resolve
 * names and send messages without knowing that type.
 */
package dev.sollenix.gradeway.notification.drivers.ingame

import java.util.UUID

import net.kyori.adventure.text.TranslatableComponent

interface IngameNotificationPlatform<TPlayer> {
    fun onlinePlayers(): Collection<TPlayer>
    fun uniqueId(player: TPlayer): UUID
    fun playerName(uniqueId: UUID): String?
    fun hasPermission(player: TPlayer, permission: String): Boolean
    fun sendTranslatedMessage(player: TPlayer, component: TranslatableComponent)
}
