/*
 * Declares the update-checking contract: the running version, the last fetched release, and a
 * manual check that completes asynchronously with either a failure or a release. isUpdateAvailable
 * is derived from the other two properties rather than stored, so it changes as soon as a new
 * release is fetched.
 */
package dev.sollenix.gradeway.managers

import arrow.core.Either
import dev.sollenix.gradeway.utilities.SemVer
import dev.sollenix.gradeway.utilities.lifecycle.Disableable
import dev.sollenix.gradeway.utilities.lifecycle.Enableable
import dev.sollenix.gradeway.utilities.lifecycle.Reloadable
import java.util.concurrent.CompletableFuture

/**
 * Checks for new Gradeway versions, and manually via [check]. The most recently fetched
 * [Release] is exposed via [latestRelease].
 */
interface UpdateManager : Enableable, Disableable, Reloadable {
    /** The version of the Gradeway artifact currently running. */
    val currentVersion: SemVer

    /** The most recent release fetched, or `null` if none has been fetched yet. */
    val latestRelease: Release?

    /** `true` if the latest fetched release is newer than [currentVersion]. */
    val isUpdateAvailable: Boolean
        get() {
            // Returns false until a release has been fetched. Otherwise it uses SemVer ordering,
            // so a latest 0.4.1 against a current 0.4.1 gives false.
            val latest = latestRelease ?: return false
            return latest.version > currentVersion
        }

    /** Fetches the latest release and reports the outcome. */
    fun check(): CompletableFuture<Either<Throwable, Release>>

    /** A published Gradeway release. */
    data class Release(
        val version: SemVer,
    )
}
