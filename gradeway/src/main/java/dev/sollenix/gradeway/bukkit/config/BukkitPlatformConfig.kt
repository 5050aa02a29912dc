/*
 * Describes the Bukkit platform settings as a serializable data class implementing PlatformConfig,
 * with ktoml comment annotations attached to the TOML output; any key left out when decoding falls
 * back to its default.
 */
package dev.sollenix.gradeway.bukkit.config

import com.akuleshov7.ktoml.annotations.TomlComments
import dev.sollenix.gradeway.configs.PlatformConfig
import kotlinx.serialization.Serializable

/**
 * Only version is a var, overriding PlatformConfig with default [PlatformConfig.LATEST_VERSION].
 */
@Serializable
data class BukkitPlatformConfig(
    override var version: Int = PlatformConfig.LATEST_VERSION,

    @TomlComments("When enabled, server operators will not have access to all permission protected commands.")
    val disableOp: Boolean = true,

    @TomlComments("When enabled, command blocks can no longer execute Gradeway commands.")
    val disableCommandBlocks: Boolean = true,

    @TomlComments("When enabled, remote console access (RCON) can no longer execute Gradeway commands")
    val disableRemoteConsole: Boolean = true,

    val notification: Notification = Notification(),
) : PlatformConfig {
    @Serializable
    data class Notification(
        @TomlComments("When enabled, notifications will persist across server restarts.")
        val persistent: Boolean = true,
    )
}
