/*
 * Carries a server id and an event string, serialized as the "event" subtype of MessagingPayload.
 */
package dev.sollenix.gradeway.messaging.payloads

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("event")
data class EventPayload(
    val serverId: String,
    val event: String
) : MessagingPayload {
    companion object
}
