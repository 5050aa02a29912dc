/*
 * Serializable message payload reporting an action taken on one permission, identified by its id.
 */
package dev.sollenix.gradeway.messaging.payloads

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("permission_changed")
data class PermissionChangedPayload(
    val permissionId: String,
    val action: MessagingAction
) : MessagingPayload
