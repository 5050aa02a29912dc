/*
 * Encrypts byte payloads with AES-256-GCM. The AES key is the SHA-256 digest of the UTF-8 bytes of
 * key; each payload gets a fresh random 12-byte nonce, written before the ciphertext (which ends
 * in GCM's 16-byte tag). decrypt splits that layout back apart and returns null when the tag does
 * not verify, so a tampered or foreign payload is never returned.
 */
package dev.sollenix.gradeway.utilities

import java.security.MessageDigest
import java.security.SecureRandom
import javax.crypto.Cipher
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec

open class Encryptor(val key: String) {
    private companion object {
        const val TRANSFORMATION = "AES/GCM/NoPadding"
        const val NONCE_LENGTH_BYTES = 12
        const val TAG_LENGTH_BITS = 128
    }

    private val secretKeySpec =
        SecretKeySpec(MessageDigest.getInstance("SHA-256").digest(key.toByteArray(Charsets.UTF_8)), "AES")
    private val random = SecureRandom()

    /** A nonce must never repeat under one key, so it is drawn anew for every call. */
    fun encrypt(payload: ByteArray): ByteArray {
        val nonce = ByteArray(NONCE_LENGTH_BYTES).also(random::nextBytes)
        val cipher = Cipher.getInstance(TRANSFORMATION)
        cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec, GCMParameterSpec(TAG_LENGTH_BITS, nonce))
        return nonce + cipher.doFinal(payload)
    }

    // Expects the nonce to prefix the ciphertext, as produced by encrypt().
    fun decrypt(encryptedPayload: ByteArray): ByteArray? {
        if (encryptedPayload.size < NONCE_LENGTH_BYTES + TAG_LENGTH_BITS / 8) {
            return null
        }
        val cipher = Cipher.getInstance(TRANSFORMATION)
        cipher.init(
            Cipher.DECRYPT_MODE,
            secretKeySpec,
            GCMParameterSpec(TAG_LENGTH_BITS, encryptedPayload, 0, NONCE_LENGTH_BYTES),
        )
        return runCatching {
            cipher.doFinal(encryptedPayload, NONCE_LENGTH_BYTES, encryptedPayload.size - NONCE_LENGTH_BYTES)
        }.getOrNull()
    }
}
