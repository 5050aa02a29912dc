/*
 * Names what happened to the subject of a change payload; serialised by the names in
 * ActionConstants ("create", "update", "delete").
 */
package dev.sollenix.gradeway.messaging.payloads

import dev.sollenix.gradeway.constants.ActionConstants
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class MessagingAction {
    @SerialName(ActionConstants.CREATE)
    CREATE,

    @SerialName(ActionConstants.UPDATE)
    UPDATE,

    @SerialName(ActionConstants.DELETE)
    DELETE,
}
