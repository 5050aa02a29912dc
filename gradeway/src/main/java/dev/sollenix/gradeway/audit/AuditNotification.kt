/*
 * Turns one audit event (who acted, the action, the target, JSON snapshots before and after, and
 * when) into display text and a JSON payload for notification delivery. The title, labels and
 * summary are rebuilt from the fields on every read. `changes` compares the two snapshots key by
 * key. `toJson` serializes every field, including both full snapshots.
 */
package dev.sollenix.gradeway.audit

import dev.sollenix.gradeway.notification.Notification
import java.time.Instant
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonObject

/**
 * A notification for an audit log entry: someone created, updated or deleted something.
 */
public data class AuditNotification(
    val actor: Actor,
    val action: String,
    val target: Target,
    val before: JsonObject?,
    val after: JsonObject?,
    val timestamp: Instant,
) : Notification {

    override val type: String = "audit"

    /** The notification title: `"create role"`. */
    public val title: String
        get() = "$action ${target.type}"

    /** Who acted: the actor type, followed by its identifier in parentheses when it has one. */
    public val actorLabel: String
        get() {
            // `identifier()` is called on every read, so the label always reflects its current
            // result.
            val identifier = actor.identifier()
            return if (identifier != null) "${actor.type} ($identifier)" else actor.type
        }

    /** What was targeted: the target id, or `"<id> / <secondary id>"` for two-part targets. */
    public val targetLabel: String
        get() = listOfNotNull(target.id, target.secondaryId).joinToString(" / ")

    /** `"<actor label> <action> <target type> (<target label>)"` */
    public val summary: String
        get() = "$actorLabel $action ${target.type} ($targetLabel)"

    /** The human-meaningful field changes between [before] and [after], ignoring timestamp bookkeeping. */
    public val changes: List<AuditFieldChange>
        get() {
            val previous = before.orEmpty()
            val updated = after.orEmpty()
            // Taking the union of keys means a field on only one side still shows up. For a create
            // with a null `before`, every field of `after` except the ignored timestamps appears
            // with a null `before`.
            return (previous.keys + updated.keys)
                .filter { it !in IGNORED_CHANGE_FIELDS }
                .mapNotNull { field ->
                    val beforeValue = previous[field]
                    val afterValue = updated[field]
                    // JSON elements compare structurally, so only a real difference in value
                    // produces a change.
                    if (beforeValue == afterValue) null
                    else AuditFieldChange(field, beforeValue?.toDisplayString(), afterValue?.toDisplayString())
                }
        }

    override fun toJson(): JsonObject = buildJsonObject {
        put("type", type)
        put("action", action)
        put("timestamp", timestamp.toString())
        putJsonObject("actor") {
            put("type", actor.type)
            put("identifier", actor.identifier())
        }
        putJsonObject("target") {
            put("type", target.type)
            put("id", target.id.toString())
            // A missing secondary id is written as JSON null, so the key is always present.
            put("secondaryId", target.secondaryId?.toString())
        }
        // An absent snapshot becomes an explicit JSON null rather than a missing key.
        put("before", before ?: JsonNull)
        put("after", after ?: JsonNull)
    }
}

private val IGNORED_CHANGE_FIELDS = setOf("createdAt", "updatedAt")

/**
 * Primitives render without JSON quotes, so the string `"abc"` shows as abc. Objects and arrays
 * render as compact JSON. A JSON null renders as the text "null", which keeps it distinct from a
 * key that is missing, whose value is Kotlin null.
 */
private fun JsonElement.toDisplayString(): String = when (this) {
    is JsonNull -> "null"
    is JsonPrimitive -> content
    else -> toString()
}
