/*
 * Serializable messaging payload that carries a group id and one permission string, encoded under
 * the type name "group_permission_changed".
 */
package dev.sollenix.gradeway.messaging.payloads

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("group_permission_changed")
data class GroupPermissionChangedPayload(
    val groupId: String,
    val permission: String,
) : MessagingPayload
