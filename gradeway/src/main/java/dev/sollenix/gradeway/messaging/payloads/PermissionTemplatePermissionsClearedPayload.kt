package dev.sollenix.gradeway.messaging.payloads

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

// Bulk clear of all permissions of a permission template.
@Serializable
@SerialName("permission_template_permissions_cleared")
data class PermissionTemplatePermissionsClearedPayload(
    val templateId: String,
) : MessagingPayload
