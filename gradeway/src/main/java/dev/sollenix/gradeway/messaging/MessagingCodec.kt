/*
 * Turns payloads into the bytes a broker carries and back: JSON of the sealed MessagingPayload,
 * then encrypted (AES-GCM) when an encryptor is set, then signed (HMAC-SHA256) when a signer is
 * set. Decoding undoes the steps in reverse and answers null for bytes that fail any of them.
 */
package dev.sollenix.gradeway.messaging

import dev.sollenix.gradeway.constants.MessagingConstants
import dev.sollenix.gradeway.messaging.payloads.MessagingPayload
import dev.sollenix.gradeway.platform.Environment
import dev.sollenix.gradeway.utilities.Encryptor
import dev.sollenix.gradeway.utilities.Signer
import kotlinx.serialization.json.Json

class MessagingCodec(private val encryptor: Encryptor?, private val signer: Signer?) {
    fun encode(payload: MessagingPayload): ByteArray {
        val json = JSON.encodeToString(MessagingPayload.serializer(), payload).toByteArray(Charsets.UTF_8)
        val encrypted = encryptor?.encrypt(json) ?: json
        return signer?.sign(encrypted) ?: encrypted
    }

    /**
     * The signature is checked before anything is decrypted or parsed, so bytes from a server
     * without the key are dropped unread.
     */
    fun decode(data: ByteArray): MessagingPayload? {
        val verified = if (signer != null) signer.verify(data) ?: return null else data
        val json = if (encryptor != null) encryptor.decrypt(verified) ?: return null else verified
        return runCatching { JSON.decodeFromString(MessagingPayload.serializer(), json.toString(Charsets.UTF_8)) }.getOrNull()
    }

    companion object {
        private val JSON = Json { ignoreUnknownKeys = true }

        /**
         * Reads the four messaging variables. A step that is enabled without a key makes this
         * throw, so messaging never silently runs unprotected.
         */
        fun from(environment: Environment): MessagingCodec {
            fun enabled(name: String) = environment.string(name)?.trim()?.toBoolean() == true
            return MessagingCodec(
                encryptor = if (enabled(MessagingConstants.ENV_ENCRYPTION_ENABLED)) {
                    Encryptor(environment.stringRequired(MessagingConstants.ENV_ENCRYPTION_KEY))
                } else null,
                signer = if (enabled(MessagingConstants.ENV_SIGNING_ENABLED)) {
                    Signer(environment.stringRequired(MessagingConstants.ENV_SIGNING_KEY))
                } else null,
            )
        }
    }
}
