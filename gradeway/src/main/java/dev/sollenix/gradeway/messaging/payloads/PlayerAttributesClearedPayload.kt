package dev.sollenix.gradeway.messaging.payloads

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * All attributes for a player were cleared.
 */
@Serializable
@SerialName("player_attributes_cleared")
data class PlayerAttributesClearedPayload(
    val playerId: String,
) : MessagingPayload
