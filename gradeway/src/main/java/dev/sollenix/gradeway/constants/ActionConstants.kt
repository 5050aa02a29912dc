/*
 * Holds the three lowercase sync action names as compile-time strings.
 */
package dev.sollenix.gradeway.constants

/** Action constants for sync messages. */
object ActionConstants {
    const val CREATE = "create"
    const val UPDATE = "update"
    const val DELETE = "delete"
}
