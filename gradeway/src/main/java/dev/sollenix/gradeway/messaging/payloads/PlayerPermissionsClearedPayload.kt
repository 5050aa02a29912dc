/*
 * Messaging payload carrying only a player id, with no permission or action field.
 */
package dev.sollenix.gradeway.messaging.payloads

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("player_permissions_cleared")
data class PlayerPermissionsClearedPayload(
    val playerId: String
) : MessagingPayload
