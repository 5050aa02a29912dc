/*
 * Fetches the latest release from a release source on a repeating scheduler timer, stores it, and
 * logs an upgrade notice once per newer version. enable reads the update-checker config and starts
 * the timer, and each tick calls check. disable cancels the timer and reload runs disable then
 * enable. check runs its callback when the fetch future completes, so the shared release fields
 * are volatile.
 */
package dev.sollenix.gradeway.managers

import arrow.core.Either
import arrow.core.raise.either
import dev.sollenix.gradeway.CommonGradeway
import dev.sollenix.gradeway.ProjectMeta
import dev.sollenix.gradeway.platform.Scheduler
import dev.sollenix.gradeway.update.GitHubReleaseSource
import dev.sollenix.gradeway.update.ReleaseSource
import dev.sollenix.gradeway.update.UpdateMessages
import dev.sollenix.gradeway.utilities.SemVer
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit

/**
 * A platform-agnostic [UpdateManager] backed by a [ReleaseSource].
 *
 * Checks for new versions on a schedule when the update checker is enabled in the configuration.
 */
class CommonUpdateManager(
    private val gradeway: CommonGradeway<*>,
    override val currentVersion: SemVer = SemVer.parse(ProjectMeta.VERSION),
    private val releaseSource: ReleaseSource = GitHubReleaseSource(REPOSITORY, "Gradeway/${ProjectMeta.VERSION}"),
) : UpdateManager {
    @Volatile
    override var latestRelease: UpdateManager.Release? = null
        private set

    /**
     * Last version announced, so that repeated checks returning the same release do not log it
     * again.
     */
    @Volatile
    private var announcedVersion: SemVer? = null

    private var task: Scheduler.Task? = null

    override fun enable(): Either<Throwable, Unit> = either {
        val config = gradeway.configs.gradewayEntry.config.updateChecker
        if (!config.enabled) return@either
        // The interval is floored at one hour, so a configured 0 or negative value becomes 1.
        task = gradeway.scheduler.runTaskTimer(0, TimeUnit.HOURS,
            config.intervalHours.coerceAtLeast(1), TimeUnit.HOURS) {
            check()
        }
    }

    override fun disable(): Either<Throwable, Unit> = either {
        task?.cancel()
        task = null
    }

    override fun reload(): Either<Throwable, Unit> = either {
        // Cancelling first matters, because enable overwrites task and would otherwise leave the
        // old timer running alongside the new one.
        disable().bind()
        enable().bind()
    }

    override fun check(): CompletableFuture<Either<Throwable, UpdateManager.Release>> =
        releaseSource.fetchLatest().thenApply { result ->
            result.onRight { release ->
                latestRelease = release
                announceIfNewer(release)
            }.onLeft {
                gradeway.logger.warn("Failed to check for Gradeway updates: ${it.localizedMessage}")
            }
            // The result is passed through unchanged, so callers still see a failed fetch as a
            // Left after it has been logged.
            result
        }

    private fun announceIfNewer(release: UpdateManager.Release) {
        // With current 0.4.1, a fetched 0.5.0 is logged on the first tick and skipped on later
        // ticks, while a fetched 0.4.1 is never logged.
        if (release.version > currentVersion && release.version != announcedVersion) {
            announcedVersion = release.version
            gradeway.logger.info("A new Gradeway version is available: $currentVersion -> ${release.version}")
            UpdateMessages.DOWNLOAD_PAGES.forEach { (name, url) ->
                gradeway.logger.info("  $name: $url")
            }
        }
    }

    companion object {
        /** The GitHub repository (`owner/name`) releases are fetched from. */
        const val REPOSITORY = "ExampleDev/gradeway"
    }
}
