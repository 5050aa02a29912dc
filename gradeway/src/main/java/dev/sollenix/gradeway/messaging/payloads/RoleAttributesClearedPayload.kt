package dev.sollenix.gradeway.messaging.payloads

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Payload sent when all attributes are cleared from a role.
 */
@Serializable
@SerialName("role_attributes_cleared")
data class RoleAttributesClearedPayload(
    val roleId: String
) : MessagingPayload
