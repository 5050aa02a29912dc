/*
 * The running Gradeway: builds every manager from the platform pieces passed to its constructor
 * and drives the lifecycle. load reads the configs and messages, starts the global Koin context
 * (which Gradeway.getOrThrow and drivers read) and registers the drivers; enable connects the
 * database, messaging, notifications and the update checker, starts the role expiry timer and
 * seeds the known permissions; reload rereads what can change at run time; disable and unload undo
 * enable and load. Each step fires its lifecycle event once it has completed.
 */
package dev.sollenix.gradeway

import arrow.core.Either
import arrow.core.flatten
import arrow.core.raise.Raise
import arrow.core.raise.catch
import arrow.core.raise.either
import arrow.core.right
import dev.sollenix.gradeway.configs.PlatformConfig
import dev.sollenix.gradeway.database.drivers.h2.H2DatabaseDriver
import dev.sollenix.gradeway.driver.meta.DriverType
import dev.sollenix.gradeway.event.Event
import dev.sollenix.gradeway.event.handleRemoteEvent
import dev.sollenix.gradeway.events.lifecycle.GradewayDisabledEvent
import dev.sollenix.gradeway.events.lifecycle.GradewayEnabledEvent
import dev.sollenix.gradeway.events.lifecycle.GradewayLoadedEvent
import dev.sollenix.gradeway.events.lifecycle.GradewayReloadedEvent
import dev.sollenix.gradeway.managers.BackupManager
import dev.sollenix.gradeway.managers.CommonBackupManager
import dev.sollenix.gradeway.managers.CommonConfigManager
import dev.sollenix.gradeway.managers.CommonConfirmationManager
import dev.sollenix.gradeway.managers.CommonDatabaseManager
import dev.sollenix.gradeway.managers.CommonDriverManager
import dev.sollenix.gradeway.managers.CommonEventManager
import dev.sollenix.gradeway.managers.CommonKnownPermissionManager
import dev.sollenix.gradeway.managers.CommonLanguageManager
import dev.sollenix.gradeway.managers.CommonMessagingManager
import dev.sollenix.gradeway.managers.CommonMigrationManager
import dev.sollenix.gradeway.managers.CommonNotificationManager
import dev.sollenix.gradeway.managers.CommonUpdateManager
import dev.sollenix.gradeway.managers.ConfigManager
import dev.sollenix.gradeway.managers.ConfirmationManager
import dev.sollenix.gradeway.managers.DatabaseManager
import dev.sollenix.gradeway.managers.DriverManager
import dev.sollenix.gradeway.managers.EventManager
import dev.sollenix.gradeway.managers.KnownPermissionsManager
import dev.sollenix.gradeway.managers.LanguageManager
import dev.sollenix.gradeway.managers.MessagingManager
import dev.sollenix.gradeway.managers.MigrationManager
import dev.sollenix.gradeway.managers.NotificationManager
import dev.sollenix.gradeway.managers.UpdateManager
import dev.sollenix.gradeway.messaging.drivers.redis.RedisMessagingDriver
import dev.sollenix.gradeway.notification.drivers.console.ConsoleNotificationDriver
import dev.sollenix.gradeway.notification.drivers.discord.DiscordNotificationDriver
import dev.sollenix.gradeway.notification.drivers.slack.SlackNotificationDriver
import dev.sollenix.gradeway.notification.drivers.webhook.WebhookNotificationDriver
import dev.sollenix.gradeway.platform.Caches
import dev.sollenix.gradeway.platform.CommonCaches
import dev.sollenix.gradeway.platform.Environment
import dev.sollenix.gradeway.platform.KnownPermissionSource
import dev.sollenix.gradeway.platform.Logger
import dev.sollenix.gradeway.platform.Scheduler
import dev.sollenix.gradeway.platform.Stores
import dev.sollenix.gradeway.services.AttributeService
import dev.sollenix.gradeway.services.CommonAttributeService
import dev.sollenix.gradeway.services.CommonGroupService
import dev.sollenix.gradeway.services.CommonLogService
import dev.sollenix.gradeway.services.CommonPermissionService
import dev.sollenix.gradeway.services.CommonPlayerService
import dev.sollenix.gradeway.services.CommonRoleService
import dev.sollenix.gradeway.services.CommonTrackService
import dev.sollenix.gradeway.services.GroupService
import dev.sollenix.gradeway.services.LogService
import dev.sollenix.gradeway.services.PermissionService
import dev.sollenix.gradeway.services.PlayerService
import dev.sollenix.gradeway.services.RoleService
import dev.sollenix.gradeway.services.TrackService
import dev.sollenix.gradeway.update.GitHubReleaseSource
import dev.sollenix.gradeway.update.ReleaseSource
import java.nio.file.Path
import java.time.Instant
import java.util.concurrent.TimeUnit
import kotlinx.serialization.KSerializer
import org.jetbrains.exposed.v1.jdbc.Database
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.koin.mp.KoinPlatform

/**
 * @param stores builds the platform's stores; it receives this instance, so a store may read the
 * configuration lazily.
 * @param knownPermissionSource the platform's permission nodes, seeded on enable.
 * @param builtinDrivers registers the platform's own drivers (e.g. the in-game notification
 * driver); it runs after the common built-ins on every load, since unload removes all drivers.
 */
class CommonGradeway<TPlatformConfig : PlatformConfig>(
    override val directory: Path,
    override val logger: Logger,
    override val scheduler: Scheduler,
    override val defaultPlatformConfig: TPlatformConfig,
    override val platformConfigSerializer: KSerializer<TPlatformConfig>,
    stores: (CommonGradeway<TPlatformConfig>) -> Stores,
    private val knownPermissionSource: KnownPermissionSource = KnownPermissionSource.NONE,
    override val environment: Environment = Environment.SYSTEM,
    override val now: () -> Instant = Instant::now,
    releaseSource: ReleaseSource = GitHubReleaseSource(CommonUpdateManager.REPOSITORY, "Gradeway/${ProjectMeta.VERSION}"),
    private val builtinDrivers: (DriverManager) -> Unit = {},
) : GradewayLifecycle<TPlatformConfig> {
    /** Set by the database manager on enable; read by every database-backed service. */
    lateinit var database: Database

    @Volatile
    override var state: GradewayState = GradewayState.CREATED
        private set

    override val events: EventManager = CommonEventManager(logger)
    override val configs: ConfigManager<TPlatformConfig> =
        CommonConfigManager(directory, defaultPlatformConfig, platformConfigSerializer)
    override val languages: LanguageManager = CommonLanguageManager()
    override val drivers: DriverManager = CommonDriverManager(this)
    override val databases: DatabaseManager = CommonDatabaseManager(this)
    override val messaging: MessagingManager = CommonMessagingManager(this)
    override val notifications: NotificationManager = CommonNotificationManager(this)
    override val updates: UpdateManager = CommonUpdateManager(this, releaseSource = releaseSource)
    override val knownPermissions: KnownPermissionsManager = CommonKnownPermissionManager()
    override val confirmations: ConfirmationManager = CommonConfirmationManager(this)
    override val migrations: MigrationManager = CommonMigrationManager(this)
    override val backups: BackupManager = CommonBackupManager(this)
    override val caches: Caches = CommonCaches(this)
    override val stores: Stores = stores(this)

    override val logs: LogService = CommonLogService(this)
    override val roles: RoleService = CommonRoleService(this)
    override val groups: GroupService = CommonGroupService(this)
    override val players: PlayerService = CommonPlayerService(this)
    override val attributes: AttributeService = CommonAttributeService(this)
    override val permissions: PermissionService = CommonPermissionService(this)
    override val tracks: TrackService = CommonTrackService(this)

    private var expiryTask: Scheduler.Task? = null

    /** True when this instance started the global Koin context, and so stops it on unload. */
    private var ownsKoin = false

    /**
     * Koin is started before the drivers are loaded, so a driver's load hook can already reach
     * this instance through Gradeway.getOrThrow. The services are resolved lazily on first use.
     * A second instance in the same process (tests only; servers run one each) finds the context
     * running, leaves it to the first and does not register itself.
     */
    override fun load(): Either<Throwable, Unit> = step(GradewayState.LOADED, GradewayLoadedEvent()) {
        configs.load().bind()
        languages.load().bind()
        if (KoinPlatform.getKoinOrNull() != null) {
            logger.info("A global Koin context is already running; this instance does not register in it.")
        } else startKoin {
            modules(module {
                single<Gradeway<*>> { this@CommonGradeway }
                single<KnownPermissionsManager> { knownPermissions }
                single<LogService> { logs }
                single<RoleService> { roles }
                single<GroupService> { groups }
                single<PlayerService> { players }
                single<AttributeService> { attributes }
                single<PermissionService> { permissions }
                single<TrackService> { tracks }
            })
        }.also { ownsKoin = true }
        drivers.load().bind()
        registerBuiltinDrivers()
        messaging.load().bind()
    }

    override fun enable(): Either<Throwable, Unit> = step(GradewayState.ENABLED, GradewayEnabledEvent()) {
        databases.enable().bind()
        messaging.enable().bind()
        messaging.subscribe { handleRemoteEvent(it) }
        notifications.enable().bind()
        updates.enable().bind()
        expiryTask = scheduler.runTaskTimer(1, TimeUnit.MINUTES, 1, TimeUnit.MINUTES) { expireRoles() }
        knownPermissions.seed(knownPermissionSource.collect())
        caches.suggestions.initialize()
    }

    /** Rereads the configs and messages and restarts what depends on them; the state is kept. */
    override fun reload(): Either<Throwable, Unit> = step(state, GradewayReloadedEvent()) {
        configs.reload().bind()
        languages.reload().bind()
        notifications.reload().bind()
        updates.reload().bind()
        messaging.reload().bind()
    }

    /** Every step runs even when an earlier one fails, so the database is closed in any case. */
    override fun disable(): Either<Throwable, Unit> = either {
        runAll(
            { Either.catch { expiryTask?.cancel(); expiryTask = null } },
            updates::disable,
            notifications::disable,
            messaging::disable,
            databases::disable,
        ).bind()
        state = GradewayState.DISABLED
        events.fire(GradewayDisabledEvent())
    }

    override fun unload(): Either<Throwable, Unit> = either {
        runAll(
            drivers::unload,
            messaging::unload,
            languages::unload,
            knownPermissions::unload,
            { Either.catch { if (ownsKoin) stopKoin(); ownsKoin = false } },
        ).bind()
        state = GradewayState.UNLOADED
    }

    private fun registerBuiltinDrivers() {
        drivers.registerDriver("console", DriverType.NOTIFICATION, ConsoleNotificationDriver())
        drivers.registerDriver("discord", DriverType.NOTIFICATION, DiscordNotificationDriver())
        drivers.registerDriver("slack", DriverType.NOTIFICATION, SlackNotificationDriver())
        drivers.registerDriver("webhook", DriverType.NOTIFICATION, WebhookNotificationDriver())
        drivers.registerDriver(H2DatabaseDriver.ID, DriverType.DATABASE, H2DatabaseDriver(directory))
        drivers.registerDriver(RedisMessagingDriver.ID, DriverType.MESSAGING, RedisMessagingDriver())
        builtinDrivers(drivers)
    }

    /** A failing sweep is logged and retried on the next tick. */
    private fun expireRoles() {
        runCatching { players.expireRoles() }
            .onFailure { logger.error("Failed to expire player roles: ${it.localizedMessage}") }
    }

    /**
     * Runs [block], turning anything it throws into Left; on success moves to [next] and fires
     * [event].
     */
    private inline fun step(next: GradewayState, event: Event<*>, block: Raise<Throwable>.() -> Unit) = either {
        catch({ block() }) { raise(it) }
        state = next
        events.fire(event)
    }

    /** Runs every step and returns the first failure, or Right when all succeeded. */
    private fun runAll(vararg steps: () -> Either<Throwable, Unit>): Either<Throwable, Unit> =
        steps.map { Either.catch(it).flatten() }.firstOrNull { it.isLeft() } ?: Unit.right()
}
