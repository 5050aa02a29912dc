package dev.sollenix.gradeway.managers

import dev.sollenix.gradeway.utilities.lifecycle.Unloadable

/**
 * Tracks known permission nodes.
 */
interface KnownPermissionsManager : Unloadable {
    /** Every known permission node. */
    val registry: Set<String>

    /** Merges [permissions] into the registry. */
    fun seed(permissions: Collection<String>)

    /** Records a single [permission] node. */
    fun record(permission: String)
}
