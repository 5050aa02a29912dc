/*
 * Sealed serializable root whose subtypes, such as EventPayload, are encoded polymorphically and
 * tagged by their SerialName.
 */
package dev.sollenix.gradeway.messaging.payloads

import kotlinx.serialization.Serializable

@Serializable
sealed interface MessagingPayload {
    companion object
}
