/*
 * Records where an event came from: this server, or a remote server by id.
 */
package dev.sollenix.gradeway.event

sealed interface EventOrigin {
    data object Local : EventOrigin

    data class Remote(val serverId: String) : EventOrigin
}
