package dev.sollenix.gradeway.messaging.payloads

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

// Emitted when a player's link to a permission template changes.
@Serializable
@SerialName("permission_template_player_link_changed")
data class PermissionTemplatePlayerLinkChangedPayload(
    val templateId: String,
    val playerId: String,
    val action: MessagingAction,
) : MessagingPayload
