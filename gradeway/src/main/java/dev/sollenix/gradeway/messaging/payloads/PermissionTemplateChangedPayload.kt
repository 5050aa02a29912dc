/*
 * Serializable message payload reporting an action taken on one permission template, identified by
 * its id.
 */
package dev.sollenix.gradeway.messaging.payloads

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("permission_template_changed")
data class PermissionTemplateChangedPayload(
    val templateId: String,
    val action: MessagingAction
) : MessagingPayload
