package dev.sollenix.gradeway.messaging.payloads

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A player attribute changed.
 */
@Serializable
@SerialName("player_attribute_changed")
data class PlayerAttributeChangedPayload(
    val playerId: String,
    val key: String,
    val action: MessagingAction,
) : MessagingPayload
