package dev.sollenix.gradeway.messaging.payloads

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Sent whenever the parent link between [roleId] and [parentRoleId] changes.
 *
 * [action] tells whether the parent link was added or removed.
 */
@Serializable
@SerialName("role_parent_changed")
data class RoleParentChangedPayload(
    val roleId: String,
    val parentRoleId: String,
    val action: MessagingAction,
) : MessagingPayload
