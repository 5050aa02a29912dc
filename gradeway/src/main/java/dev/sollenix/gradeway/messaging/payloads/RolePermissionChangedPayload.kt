package dev.sollenix.gradeway.messaging.payloads

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Single-permission change on a role.
 */
@Serializable
@SerialName("role_permission_changed")
data class RolePermissionChangedPayload(
    val roleId: String,
    val permission: String,
) : MessagingPayload
