/*
 * Update checks: on each tick of its timer the manager asks its release source, keeps the
 * latest release and announces a newer version once, never an older one.
 */
package dev.sollenix.gradeway.managers

import arrow.core.Either
import dev.sollenix.gradeway.update.ReleaseSource
import dev.sollenix.gradeway.utilities.SemVer
import dev.sollenix.gradeway.withGradeway
import java.util.concurrent.CompletableFuture
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertTrue

class UpdateManagerTest {
    @Test
    fun `a newer release is announced once and an older one not at all`() = withGradeway { t ->
        var latest = "1.1.0"
        // Counts fetches; each timer tick that reaches the source adds one.
        var asked = 0
        val source = object : ReleaseSource {
            override fun fetchLatest(): CompletableFuture<Either<Throwable, UpdateManager.Release>> {
                asked++
                return CompletableFuture.completedFuture(Either.Right(UpdateManager.Release(SemVer.parse(latest))))
            }
        }
        // Built directly with version 1.0.0 and the fake source, so the announcement line starts
        // with "1.0.0 -> ".
        val updates = CommonUpdateManager(t.gradeway, SemVer.parse("1.0.0"), source)
        val announcements = { t.logger.lines.count { it.startsWith("INFO A new Gradeway version is available: 1.0.0 -> ") } }
        updates.enable().onLeft { throw it }
        // enable makes no fetch itself: two runPending calls give exactly two fetches.
        t.scheduler.runPending()
        t.scheduler.runPending()
        assertEquals(2, asked)
        // Both ticks fetched 1.1.0, but it is announced only once.
        assertEquals(1, announcements())
        assertTrue(updates.isUpdateAvailable)

        // A lower release is stored as the latest, yet it is not announced and no update counts as
        // available.
        latest = "0.9.0"
        t.scheduler.runPending()
        assertEquals(1, announcements())
        assertEquals(SemVer.parse("0.9.0"), updates.latestRelease?.version)
        assertFalse(updates.isUpdateAvailable)

        // After disable a tick fetches nothing: asked stays at the 3 from the ticks above.
        updates.disable()
        t.scheduler.runPending()
        assertEquals(3, asked)
    }
}
