/*
 * Creates a Slack notifier that posts to the webhook URL read from the required
 * GRADEWAY_NOTIFICATION_SLACK_WEBHOOK_URL setting and reuses the gradeway logger.
 */
package dev.sollenix.gradeway.notification.drivers.slack

import dev.sollenix.gradeway.CommonGradeway
import dev.sollenix.gradeway.driver.Driver
import dev.sollenix.gradeway.driver.adapters.NotificationAdapter
import dev.sollenix.gradeway.notification.NotificationNotifier
import dev.sollenix.gradeway.platform.Environment

public class SlackNotificationDriver : Driver(), NotificationAdapter {
    override fun createNotificationNotifier(environment: Environment): NotificationNotifier {
        val webhookUrl = environment.stringRequired("GRADEWAY_NOTIFICATION_SLACK_WEBHOOK_URL")
        // The cast throws ClassCastException unless the inherited gradeway is a CommonGradeway.
        return SlackNotificationNotifier((gradeway as CommonGradeway<*>).logger, webhookUrl)
    }
}
