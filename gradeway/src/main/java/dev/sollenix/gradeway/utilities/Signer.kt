/*
 * Signs byte payloads with HMAC-SHA256, keyed by the UTF-8 bytes of key, producing the 32-byte tag
 * followed by the payload. verify splits that layout back apart, recomputes the tag and returns
 * the payload only when the tags match.
 */
package dev.sollenix.gradeway.utilities

import java.security.MessageDigest
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

open class Signer(val key: String) {
    private companion object {
        const val ALGORITHM = "HmacSHA256"
        const val SIGNATURE_LENGTH_BYTES = 32
    }

    private val secretKeySpec = SecretKeySpec(key.toByteArray(Charsets.UTF_8), ALGORITHM)
    private val mac = Mac.getInstance(ALGORITHM).apply {
        init(secretKeySpec)
    }

    fun sign(payload: ByteArray): ByteArray =
        signature(payload) + payload

    /**
     * One Mac instance is shared and Mac is not thread-safe, so calls are serialized on it;
     * doFinal also resets it for the next call.
     */
    fun signature(payload: ByteArray): ByteArray = synchronized(mac) {
        mac.doFinal(payload)
    }

    // Expects the signature to prefix the payload, as produced by sign().
    fun verify(signedPayload: ByteArray): ByteArray? {
        // An input of exactly 32 bytes passes this check and is verified as an empty payload.
        if (signedPayload.size < SIGNATURE_LENGTH_BYTES) {
            return null
        }

        val receivedSignature = signedPayload.copyOfRange(0, SIGNATURE_LENGTH_BYTES)
        val payload = signedPayload.copyOfRange(SIGNATURE_LENGTH_BYTES, signedPayload.size)
        val expectedSignature = signature(payload)

        // isEqual compares the whole arrays without stopping at the first differing byte.
        if (!MessageDigest.isEqual(receivedSignature, expectedSignature)) {
            return null
        }

        return payload
    }

}
