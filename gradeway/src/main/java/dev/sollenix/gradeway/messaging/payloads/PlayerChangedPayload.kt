/*
 * Messaging payload pairing a player id with an action.
 */
package dev.sollenix.gradeway.messaging.payloads

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The serial name tells this payload apart when serialized polymorphically.
 */
@Serializable
@SerialName("player_changed")
data class PlayerChangedPayload(
    val playerId: String,
    val action: MessagingAction
) : MessagingPayload
