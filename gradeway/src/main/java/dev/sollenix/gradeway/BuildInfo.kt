/*
 * Exposes build metadata as compile-time constants: version, source revision, uncommitted-changes
 * flag, build time.
 */
package dev.sollenix.gradeway

object BuildInfo {
    const val VERSION = "0.2.0"
    const val GIT_COMMIT_HASH = "826b3d7"
    const val GIT_IS_DIRTY = true
    const val BUILD_TIMESTAMP = "2026-08-22T08:12:51.960823472Z"
}
