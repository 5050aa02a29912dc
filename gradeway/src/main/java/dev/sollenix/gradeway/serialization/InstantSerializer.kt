/*
 * Converts java.time.Instant to and from a single string for kotlinx.serialization. It writes the
 * ISO-8601 form from Instant.toString, which Instant.parse reads back unchanged.
 */
package dev.sollenix.gradeway.serialization

import java.time.Instant
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

object InstantSerializer : KSerializer<Instant> {
    /**
     * The serial name only labels the descriptor and must not clash with other serializers' names.
     */
    override val descriptor: SerialDescriptor =
        PrimitiveSerialDescriptor("gradeway.Instant", PrimitiveKind.STRING)

    override fun serialize(encoder: Encoder, value: Instant) {
        encoder.encodeString(value.toString())
    }

    override fun deserialize(decoder: Decoder): Instant {
        // If the text is malformed, Instant.parse throws DateTimeParseException out of decoding.
        return Instant.parse(decoder.decodeString())
    }
}
