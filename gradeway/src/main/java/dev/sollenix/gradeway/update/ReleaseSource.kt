package dev.sollenix.gradeway.update

import arrow.core.Either
import dev.sollenix.gradeway.managers.UpdateManager
import java.util.concurrent.CompletableFuture

/**
 * Resolves information about the latest released version of the plugin.
 */
interface ReleaseSource {
    /**
     * Fetches the latest release.
     */
    fun fetchLatest(): CompletableFuture<Either<Throwable, UpdateManager.Release>>
}
