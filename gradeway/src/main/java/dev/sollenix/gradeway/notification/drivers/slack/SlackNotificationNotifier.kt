/*
 * Turns any notification into a Slack Block Kit message and posts it as JSON through a
 * NotificationHttpClient labelled Slack. notify builds a top-level text fallback plus blocks.
 * Audit notifications add actor and target fields, optional before and after snapshots and a
 * timestamp context. Other kinds get only the header section. addSection and addMarkdown are the
 * two block shapes reused throughout.
 */
package dev.sollenix.gradeway.notification.drivers.slack

import dev.sollenix.gradeway.audit.AuditNotification
import dev.sollenix.gradeway.extensions.toPrettyString
import dev.sollenix.gradeway.notification.Notification
import dev.sollenix.gradeway.notification.NotificationHttpClient
import dev.sollenix.gradeway.notification.NotificationNotifier
import dev.sollenix.gradeway.platform.Logger

import kotlinx.serialization.json.JsonArrayBuilder
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import kotlinx.serialization.json.addJsonObject
import kotlinx.serialization.json.putJsonObject

public class SlackNotificationNotifier(
    logger: Logger,
    private val webhookUrl: String,
) : NotificationNotifier {
    private val client = NotificationHttpClient(logger, "Slack")

    override fun notify(notification: Notification) {
        // Audit notifications use their own title, and all other notifications use their type.
        val title = (notification as? AuditNotification)?.title ?: notification.type
        val payload = buildJsonObject {
            put("text", "Gradeway · $title")
            putJsonArray("blocks") {
                addSection("*Gradeway* · $title")
                if (notification is AuditNotification) {
                    addJsonObject {
                        put("type", "section")
                        putJsonArray("fields") {
                            addMarkdown("*Actor*\n${notification.actorLabel}")
                            addMarkdown("*Target*\n${notification.targetLabel}")
                        }
                    }
                    // Snapshot sections appear only when the snapshot is non-null. Each is wrapped
                    // in a code fence after a bold label.
                    notification.before?.let { addSection("*Before*\n```${it.toPrettyString(MAX_SNAPSHOT_LENGTH)}```") }
                    notification.after?.let { addSection("*After*\n```${it.toPrettyString(MAX_SNAPSHOT_LENGTH)}```") }
                    addJsonObject {
                        put("type", "context")
                        putJsonArray("elements") { addMarkdown(notification.timestamp.toString()) }
                    }
                }
            }
        }
        // No scheduling or exception handling wraps this call here.
        client.postJson(webhookUrl, payload.toString())
    }

    private fun JsonArrayBuilder.addSection(text: String) {
        addJsonObject {
            put("type", "section")
            putJsonObject("text") {
                put("type", "mrkdwn")
                put("text", text)
            }
        }
    }

    private fun JsonArrayBuilder.addMarkdown(text: String) {
        addJsonObject {
            put("type", "mrkdwn")
            put("text", text)
        }
    }

    private companion object {
        /**
         * Passed to toPrettyString for each snapshot. Slack limits section text to 3000
         * characters.
         */
        const val MAX_SNAPSHOT_LENGTH = 2900
    }
}
