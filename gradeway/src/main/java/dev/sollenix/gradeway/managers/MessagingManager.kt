package dev.sollenix.gradeway.managers

import dev.sollenix.gradeway.messaging.payloads.MessagingPayload
import dev.sollenix.gradeway.utilities.lifecycle.Disableable
import dev.sollenix.gradeway.utilities.lifecycle.Enableable
import dev.sollenix.gradeway.utilities.lifecycle.Loadable
import dev.sollenix.gradeway.utilities.lifecycle.Reloadable
import dev.sollenix.gradeway.utilities.lifecycle.Unloadable

/**
 * Provides a cross-server messaging layer for inter-server communication.
 */
interface MessagingManager : Loadable, Unloadable, Reloadable, Enableable, Disableable {
    /** The id of this server. */
    val serverId: String

    /** Publishes [payload] to the network. Returns `true` if it was sent. */
    fun publish(payload: MessagingPayload): Boolean

    /** Subscribes [listener] to incoming payloads. */
    fun subscribe(listener: (MessagingPayload) -> Unit)
}
