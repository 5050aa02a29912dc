package dev.sollenix.gradeway.notification

import dev.sollenix.gradeway.utilities.Typed
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/**
 * A serializable, JSON-shaped event handed to a [NotificationNotifier].
 * Drivers deliver the matching payload to their output target.
 *
 * [toJson] defaults to a [JsonObject] with just the [Typed.type] field —
 * override only when the notification carries extra fields.
 */
interface Notification : Typed {
  /** Default JSON serialization — a [JsonObject] carrying just the [Typed.type] field. */
  fun toJson(): JsonObject = buildJsonObject { put("type", type) }
}
