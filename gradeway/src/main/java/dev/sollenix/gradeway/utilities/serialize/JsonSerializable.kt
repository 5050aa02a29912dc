/*
 * Contract for converting values of type T to and from a JsonObject.
 */
package dev.sollenix.gradeway.utilities.serialize

import kotlinx.serialization.json.JsonObject

interface JsonSerializable<T> {
    fun serialize(data: T): JsonObject
    fun deserialize(json: JsonObject): T
}
