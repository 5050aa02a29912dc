package dev.sollenix.gradeway.messaging.payloads

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Sent when a permission group changes; [action] tells what happened to it.
 */
@Serializable
@SerialName("group_changed")
data class GroupChangedPayload(
    val groupId: String,
    val action: MessagingAction
) : MessagingPayload
