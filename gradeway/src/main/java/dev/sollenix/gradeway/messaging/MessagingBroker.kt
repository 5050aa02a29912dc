/*
 * Declares the transport a messaging driver provides: raw bytes published to and received from a
 * named channel. Encoding, encryption and signing happen above it, in the messaging manager.
 */
package dev.sollenix.gradeway.messaging

interface MessagingBroker : AutoCloseable {
    /** Sends [data] to every server subscribed to [channel]. */
    fun publish(channel: String, data: ByteArray)

    /** Calls [listener] with the data of each message that arrives on [channel]. */
    fun subscribe(channel: String, listener: (ByteArray) -> Unit)

    /** Stops receiving and releases the connection. */
    override fun close()
}
