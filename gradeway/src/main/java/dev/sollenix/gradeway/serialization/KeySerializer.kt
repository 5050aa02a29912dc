/*
 * Converts an Adventure Key to and from its namespace:value string for kotlinx.serialization, so a
 * key round-trips through asString and Key.key.
 */
package dev.sollenix.gradeway.serialization

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import net.kyori.adventure.key.Key

object KeySerializer : KSerializer<Key> {
    override val descriptor: SerialDescriptor =
        PrimitiveSerialDescriptor("gradeway.Key", PrimitiveKind.STRING)

    override fun serialize(encoder: Encoder, value: Key) {
        encoder.encodeString(value.asString())
    }

    override fun deserialize(decoder: Decoder): Key {
        // Key.key gives text without a colon the default minecraft namespace. It throws
        // InvalidKeyException on characters a key does not allow.
        return Key.key(decoder.decodeString())
    }
}
