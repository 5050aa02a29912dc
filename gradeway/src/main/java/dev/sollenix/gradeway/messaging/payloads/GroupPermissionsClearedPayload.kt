/*
 * Serializable messaging payload that holds only the id of the group whose permissions were
 * cleared, encoded under "group_permissions_cleared".
 */
package dev.sollenix.gradeway.messaging.payloads

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("group_permissions_cleared")
data class GroupPermissionsClearedPayload(
    val groupId: String,
) : MessagingPayload
