/*
 * Messaging payload naming a player and a single permission string tied to that player.
 */
package dev.sollenix.gradeway.messaging.payloads

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("player_permission_changed")
data class PlayerPermissionChangedPayload(
    val playerId: String,
    val permission: String
) : MessagingPayload
