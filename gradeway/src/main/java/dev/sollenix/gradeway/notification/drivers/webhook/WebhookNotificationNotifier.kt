/*
 * Posts each notification as JSON to one fixed URL, with the event type in a header. If a secret
 * was given, it signs the body and sends the hex digest as a signature header.
 */
package dev.sollenix.gradeway.notification.drivers.webhook

import dev.sollenix.gradeway.notification.Notification
import dev.sollenix.gradeway.notification.NotificationHttpClient
import dev.sollenix.gradeway.notification.NotificationNotifier
import dev.sollenix.gradeway.platform.Logger
import dev.sollenix.gradeway.utilities.Signer

class WebhookNotificationNotifier(
    logger: Logger,
    private val url: String,
    secret: String?,
) : NotificationNotifier {

    private val client = NotificationHttpClient(logger, "webhook")
    private val signer = secret?.let { Signer(it) }

    /**
     * The opt-in is needed for ByteArray.toHexString.
     */
    @OptIn(ExperimentalStdlibApi::class)
    override fun notify(notification: Notification) {
        // The body is serialized once so the signed bytes are the same bytes that are posted.
        val body = notification.toJson().toString()
        val headers = buildMap {
            put("X-Gradeway-Event", notification.type)
            // Signature header is only sent when a secret is configured
            signer?.let { put("X-Gradeway-Signature", "sha256=" + it.signature(body.toByteArray()).toHexString()) }
        }
        client.postJson(url, body, headers)
    }
}
