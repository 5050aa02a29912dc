/*
 * Signer.verify returns the original bytes only for data signed with the same key and left
 * unchanged; another key, an altered last byte or ten unsigned bytes all give null.
 */
package dev.sollenix.gradeway.utilities

import kotlin.test.Test
import kotlin.test.assertContentEquals
import kotlin.test.assertNull

class SignerTest {
    @Test
    fun `verify returns the payload only for an untouched payload signed with the same key`() {
        val signed = Signer("secret").sign("hello".toByteArray())

        assertContentEquals("hello".toByteArray(), Signer("secret").verify(signed))
        assertNull(Signer("other").verify(signed))
        assertNull(Signer("secret").verify(signed.copyOf().also { it[it.size - 1] = 'x'.code.toByte() }))
        assertNull(Signer("secret").verify(ByteArray(10)))
    }
}
