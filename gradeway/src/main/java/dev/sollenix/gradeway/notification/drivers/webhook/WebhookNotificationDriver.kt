/*
 * Reads the webhook URL and optional secret from the environment and builds a notifier that posts
 * to that URL. The notifier gets its logger from the gradeway instance.
 */
package dev.sollenix.gradeway.notification.drivers.webhook

import dev.sollenix.gradeway.CommonGradeway
import dev.sollenix.gradeway.driver.Driver
import dev.sollenix.gradeway.driver.adapters.NotificationAdapter
import dev.sollenix.gradeway.notification.NotificationNotifier
import dev.sollenix.gradeway.platform.Environment

class WebhookNotificationDriver : Driver(), NotificationAdapter {

    override fun createNotificationNotifier(environment: Environment): NotificationNotifier {
        val url = environment.stringRequired("GRADEWAY_NOTIFICATION_WEBHOOK_URL")
        // A blank secret counts as absent, so no signature header is sent.
        val secret = environment.string("GRADEWAY_NOTIFICATION_WEBHOOK_SECRET")?.takeIf { it.isNotBlank() }
        // This cast throws ClassCastException if gradeway is not a CommonGradeway.
        val gw = gradeway as CommonGradeway<*>
        return WebhookNotificationNotifier(gw.logger, url, secret)
    }
}
