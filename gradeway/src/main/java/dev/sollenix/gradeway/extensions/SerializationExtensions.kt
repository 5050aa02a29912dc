/*
 * Renders a JSON object as indented text and cuts it to a character limit, marking any cut with an
 * ellipsis.
 */
package dev.sollenix.gradeway.extensions

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject

/** Shared pretty-printing [Json] instance. */
private val PRETTY_JSON = Json { prettyPrint = true }

/**
 * Pretty-prints this [JsonObject] and truncates it to at most [maxLength]
 * characters, appending `…` when truncated.
 */
fun JsonObject.toPrettyString(maxLength: Int): String {
    val full = PRETTY_JSON.encodeToString(JsonObject.serializer(), this)
    // Keeps maxLength - 1 characters plus the ellipsis, so limit 10 turns a 15-character text into
    // 9 characters and the ellipsis.
    return if (full.length <= maxLength) full else full.take(maxLength - 1) + "…"
}
