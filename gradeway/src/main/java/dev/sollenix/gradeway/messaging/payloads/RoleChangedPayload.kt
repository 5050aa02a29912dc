package dev.sollenix.gradeway.messaging.payloads

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Payload sent when a role changes; [action] tells what kind of change it was.
 */
@Serializable
@SerialName("role_changed")
data class RoleChangedPayload(
    val roleId: String,
    val action: MessagingAction
) : MessagingPayload
