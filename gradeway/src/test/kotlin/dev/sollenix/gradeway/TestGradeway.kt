/*
 * The shared test fixture: a CommonGradeway on a temporary directory (H2 file database there),
 * with a recording logger, a scheduler that runs runTask at once and timed tasks only when asked,
 * a map-backed environment, memory stores and a settable clock. withGradeway loads and enables it,
 * runs the test, then disables and unloads it, so no Koin context or database is left behind.
 */
package dev.sollenix.gradeway

import arrow.core.Either
import dev.sollenix.gradeway.configs.PlatformConfig
import dev.sollenix.gradeway.driver.meta.DriverType
import dev.sollenix.gradeway.managers.DriverManager
import dev.sollenix.gradeway.managers.UpdateManager
import dev.sollenix.gradeway.notification.drivers.ingame.IngameNotificationDriver
import dev.sollenix.gradeway.notification.drivers.ingame.IngameNotificationPlatform
import dev.sollenix.gradeway.platform.Environment
import dev.sollenix.gradeway.platform.Logger
import dev.sollenix.gradeway.platform.Scheduler
import dev.sollenix.gradeway.platform.Stores
import dev.sollenix.gradeway.platform.stores.MemoryUuidBooleanStore
import dev.sollenix.gradeway.update.ReleaseSource
import java.nio.file.Path
import java.time.Duration
import java.time.Instant
import java.util.UUID
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit
import kotlin.io.path.createTempDirectory
import kotlinx.serialization.Serializable
import net.kyori.adventure.text.TranslatableComponent

@Serializable
data class TestPlatformConfig(override val version: Int = PlatformConfig.LATEST_VERSION) : PlatformConfig

/**
 * Runs [block] against a started gradeway on [directory] and stops it afterwards, even when [block]
 * fails. Without a directory a temporary one is made and deleted after. Nest two calls on one
 * directory (`withGradeway(a.directory) { b -> }`) for two servers sharing a database; the outer
 * one owns the global Koin context, so Gradeway.getOrThrow and the DAO entities see the outer one.
 */
fun <R> withGradeway(
    directory: Path? = null,
    env: Map<String, String> = emptyMap(),
    drivers: (DriverManager) -> Unit = ::noPlayers,
    block: (TestGradeway) -> R,
): R {
    val test = TestGradeway(directory ?: createTempDirectory("gradeway"), env, drivers)
    try {
        test.gradeway.load().onLeft { throw it }
        test.gradeway.enable().onLeft { throw it }
        return block(test)
    } finally {
        test.gradeway.disable()
        test.gradeway.unload()
        if (directory == null) test.directory.toFile().deleteRecursively()
    }
}

/**
 * Registers the ingame notification driver (named by the default drivers.toml) for a server with
 * no players online.
 */
fun noPlayers(drivers: DriverManager) {
    drivers.registerDriver(IngameNotificationDriver.ID, DriverType.NOTIFICATION, IngameNotificationDriver(object : IngameNotificationPlatform<Nothing> {
        override fun onlinePlayers() = emptyList<Nothing>()
        override fun uniqueId(player: Nothing) = player
        override fun playerName(uniqueId: UUID): String? = null
        override fun hasPermission(player: Nothing, permission: String) = player
        override fun sendTranslatedMessage(player: Nothing, component: TranslatableComponent) = player
    }))
}

/** [drivers] registers the platform's built-in drivers on each load. */
class TestGradeway(
    val directory: Path,
    env: Map<String, String>,
    drivers: (DriverManager) -> Unit,
) {
    /** What [CommonGradeway.now] answers; set or [advance] it. */
    var clock: Instant = Instant.parse("2025-01-01T00:00:00Z")
    val logger = TestLogger()
    val scheduler = TestScheduler()
    val gradeway: CommonGradeway<TestPlatformConfig> = CommonGradeway(
        directory, logger, scheduler, TestPlatformConfig(), TestPlatformConfig.serializer(),
        stores = { object : Stores { override val notification = MemoryUuidBooleanStore() } },
        environment = Environment { env[it] },
        now = { clock },
        releaseSource = object : ReleaseSource {
            override fun fetchLatest(): CompletableFuture<Either<Throwable, UpdateManager.Release>> =
                CompletableFuture.completedFuture(Either.Left(IllegalStateException("offline")))
        },
        builtinDrivers = drivers,
    )

    fun advance(duration: Duration) {
        clock += duration
    }
}

/** Keeps every line as "LEVEL message" and echoes it to standard output. */
class TestLogger : Logger {
    val lines: MutableList<String> = java.util.Collections.synchronizedList(mutableListOf())

    override fun info(message: String) = log("INFO", message)
    override fun warn(message: String) = log("WARN", message)
    override fun error(message: String) = log("ERROR", message)

    private fun log(level: String, message: String) {
        lines += "$level $message"
        println("[gradeway] $level $message")
    }
}

/** runTask runs at once; runTaskLater and runTaskTimer wait for [runPending]. */
class TestScheduler : Scheduler {
    private val pending = mutableListOf<Pair<Boolean, () -> Unit>>()

    /** Runs every waiting task once; later-tasks are then dropped, timers stay. */
    fun runPending() {
        val tasks = pending.toList()
        pending.removeAll { !it.first }
        tasks.forEach { it.second() }
    }

    override fun runTaskLater(delay: Long, unit: TimeUnit, task: () -> Unit) = add(false, task)

    override fun runTaskTimer(delay: Long, delayUnit: TimeUnit, interval: Long, intervalUnit: TimeUnit, task: () -> Unit) =
        add(true, task)

    override fun runTask(task: () -> Unit) = task()

    private fun add(repeat: Boolean, task: () -> Unit): Scheduler.Task {
        val entry = repeat to task
        pending += entry
        return object : Scheduler.Task {
            override fun cancel() = pending.remove(entry)
        }
    }
}
