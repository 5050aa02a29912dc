package dev.sollenix.gradeway.messaging.payloads

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Sent when all permissions of a role have been cleared.
 */
@Serializable
@SerialName("role_permissions_cleared")
data class RolePermissionsClearedPayload(
    val roleId: String,
) : MessagingPayload
