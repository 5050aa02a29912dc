/*
 * Renders each notification as a Discord webhook payload with one embed and posts it through
 * NotificationHttpClient without waiting for the result. The embed colour follows the audit
 * action. Audit notifications get a field list that shows before and after state as JSON code
 * blocks, while all other notifications get only a title.
 */
package dev.sollenix.gradeway.notification.drivers.discord

import dev.sollenix.gradeway.audit.AuditNotification
import dev.sollenix.gradeway.extensions.toPrettyString
import dev.sollenix.gradeway.notification.Notification
import dev.sollenix.gradeway.notification.NotificationHttpClient
import dev.sollenix.gradeway.notification.NotificationNotifier
import dev.sollenix.gradeway.platform.Logger
import kotlinx.serialization.json.JsonArrayBuilder
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.addJsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray

class DiscordNotificationNotifier(
  logger: Logger,
  private val webhookUrl: String,
) : NotificationNotifier {
  private val client = NotificationHttpClient(logger, "Discord")

  override fun notify(notification: Notification) {
    val payload = buildJsonObject {
      putJsonArray("embeds") {
        addJsonObject {
          put("color", embedColor(notification))
          when (notification) {
            is AuditNotification -> {
              put("title", "Gradeway")
              put("timestamp", notification.timestamp.toString())
              putJsonArray("fields") {
                addField("Actor", notification.actorLabel)
                addField("Target", "${notification.target.type} (${notification.targetLabel})")
                addField("Action", notification.action)
                // A null before or after snapshot leaves its field out entirely instead of
                // emitting an empty one.
                notification.before?.let { addField("Before", toCodeBlock(it)) }
                notification.after?.let { addField("After", toCodeBlock(it)) }
              }
            }
            else -> put("title", "Gradeway \u00b7 ${notification.type}")
          }
        }
      }
    }
    client.postJson(webhookUrl, payload.toString())
  }

  /**
   * Every field carries an explicit inline flag, and no caller here passes true.
   */
  private fun JsonArrayBuilder.addField(name: String, value: String, inline: Boolean = false) {
    addJsonObject {
      put("name", name)
      put("value", value)
      put("inline", inline)
    }
  }

  /**
   * The fence adds exactly 12 characters: 8 for the opening "```json" plus its newline, and 4 for
   * the closing newline plus backticks. The JSON is therefore given 1024 - 12 = 1012 as its length
   * argument.
   */
  private fun toCodeBlock(json: JsonObject): String =
    "```json\n${json.toPrettyString(MAX_FIELD_LENGTH - CODE_BLOCK_OVERHEAD)}\n```"

  /**
   * Non-audit notifications and unrecognised actions both map to DEFAULT_COLOR.
   */
  private fun embedColor(notification: Notification): Int = when ((notification as? AuditNotification)?.action) {
    "create" -> CREATE_COLOR
    "update" -> UPDATE_COLOR
    "delete" -> DELETE_COLOR
    else -> DEFAULT_COLOR
  }

  private companion object {
    const val CREATE_COLOR = 0x57F287
    const val UPDATE_COLOR = 0xFEE75C
    const val DELETE_COLOR = 0xED4245
    const val DEFAULT_COLOR = 0xED751F
    const val MAX_FIELD_LENGTH = 1024
    const val CODE_BLOCK_OVERHEAD = 12
  }
}
