/*
 * Connects Discord webhook delivery to the driver system by building a DiscordNotificationNotifier
 * from the environment and the gradeway logger.
 */
package dev.sollenix.gradeway.notification.drivers.discord

import dev.sollenix.gradeway.CommonGradeway
import dev.sollenix.gradeway.driver.Driver
import dev.sollenix.gradeway.driver.adapters.NotificationAdapter
import dev.sollenix.gradeway.notification.NotificationNotifier
import dev.sollenix.gradeway.platform.Environment

/**
 * Driver that posts notifications to a Discord webhook as embeds.
 * [AuditNotification]s are rendered as a single embed with actor /
 * target / action / before / after fields; other notifications fall back to a minimal embed
 * carrying just the [Typed.type]. The webhook URL is read from the
 * `GRADEWAY_NOTIFICATION_DISCORD_WEBHOOK_URL` environment variable at create
 * time and is required.
 */
class DiscordNotificationDriver : Driver(), NotificationAdapter {
  override fun createNotificationNotifier(environment: Environment): NotificationNotifier {
    // The URL is looked up once per createNotificationNotifier call, so every notification from
    // the returned notifier goes to that same webhook.
    val webhookUrl = environment.stringRequired("GRADEWAY_NOTIFICATION_DISCORD_WEBHOOK_URL")
    return DiscordNotificationNotifier((gradeway as CommonGradeway<*>).logger, webhookUrl)
  }
}
