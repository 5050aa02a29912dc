/*
 * Defines a single-method source of known permission nodes; NONE always reports an empty list.
 */
package dev.sollenix.gradeway.platform

/**
 * Collects permission nodes known by the current platform.
 */
public fun interface KnownPermissionSource {
    public fun collect(): Collection<String>

    public companion object {
        public val NONE: KnownPermissionSource = KnownPermissionSource { emptyList() }
    }
}
