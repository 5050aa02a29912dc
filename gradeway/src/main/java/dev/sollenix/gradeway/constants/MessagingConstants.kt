/*
 * Gathers the sync channel name and the environment variable names that toggle encryption and
 * signing and supply their keys.
 */
package dev.sollenix.gradeway.constants

/** Shared constants for the messaging protocol. */
object MessagingConstants {
    /** Channel for synchronization messages. */
    const val SYNC_CHANNEL = "gradeway:sync"

    // Environment variable names
    const val ENV_ENCRYPTION_ENABLED = "GRADEWAY_ENCRYPTION_ENABLED"
    /**
     * Holds only variable names; no key material appears here.
     */
    const val ENV_ENCRYPTION_KEY = "GRADEWAY_ENCRYPTION_KEY"
    const val ENV_SIGNING_ENABLED = "GRADEWAY_SIGNING_ENABLED"
    const val ENV_SIGNING_KEY = "GRADEWAY_SIGNING_KEY"
}
