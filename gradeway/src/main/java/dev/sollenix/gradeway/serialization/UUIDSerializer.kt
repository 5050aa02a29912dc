/*
 * Converts java.util.UUID to and from its canonical hyphenated string for kotlinx.serialization.
 * UUID.fromString reads that form back to an equal value.
 */
package dev.sollenix.gradeway.serialization

import java.util.UUID
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

object UUIDSerializer : KSerializer<UUID> {
    override val descriptor: SerialDescriptor =
        PrimitiveSerialDescriptor("gradeway.UUID", PrimitiveKind.STRING)

    override fun serialize(encoder: Encoder, value: UUID) {
        encoder.encodeString(value.toString())
    }

    override fun deserialize(decoder: Decoder): UUID {
        // If the input is not five hyphen-separated hex groups, UUID.fromString throws
        // IllegalArgumentException.
        return UUID.fromString(decoder.decodeString())
    }

}
