/*
 * Extends the public API with what is needed to run it: load, unload, reload, enable and disable
 * hooks from the lifecycle interfaces, plus platform adapters, managers and a state. One object
 * serves both roles, so code typed only as Gradeway sees just the service accessors.
 */
package dev.sollenix.gradeway

import dev.sollenix.gradeway.configs.PlatformConfig
import dev.sollenix.gradeway.managers.BackupManager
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
import dev.sollenix.gradeway.platform.Caches
import dev.sollenix.gradeway.platform.Environment
import dev.sollenix.gradeway.platform.Logger
import dev.sollenix.gradeway.platform.Scheduler
import dev.sollenix.gradeway.platform.Stores
import dev.sollenix.gradeway.utilities.lifecycle.Disableable
import dev.sollenix.gradeway.utilities.lifecycle.Enableable
import dev.sollenix.gradeway.utilities.lifecycle.Loadable
import dev.sollenix.gradeway.utilities.lifecycle.Reloadable
import dev.sollenix.gradeway.utilities.lifecycle.Unloadable
import kotlinx.serialization.KSerializer
import java.nio.file.Path
import java.time.Instant

public interface GradewayLifecycle<TPlatformConfig : PlatformConfig> :
    Gradeway<TPlatformConfig>,
    Loadable,
    Unloadable,
    Reloadable,
    Enableable,
    Disableable {
    /**
     * Bound to the same type parameter as defaultPlatformConfig and configs, so platform
     * configuration is encoded and decoded with its concrete type.
     */
    public val platformConfigSerializer: KSerializer<TPlatformConfig>
    /**
     * A function rather than a value, so each call yields a fresh instant and implementations
     * choose the time source.
     */
    public val now: () -> Instant
    public val state: GradewayState
    public val stores: Stores
    public val caches: Caches
    public val environment: Environment
    public val logger: Logger
    public val scheduler: Scheduler
    public val directory: Path
    public val knownPermissions: KnownPermissionsManager
    public val notifications: NotificationManager
    public val confirmations: ConfirmationManager
    public val migrations: MigrationManager
    public val messaging: MessagingManager
    public val databases: DatabaseManager
    public val  languages: LanguageManager
    public val  drivers: DriverManager
    /**
     * The only manager parameterized by TPlatformConfig, tying the configuration it manages to the
     * platform's config type.
     */
    public val  configs: ConfigManager<TPlatformConfig>
    public val  backups: BackupManager
    public val  updates: UpdateManager
    public val events: EventManager
}
