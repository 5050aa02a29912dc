/*
 * Keeps config.toml, drivers.toml and platform.toml in the gradeway directory. load and reload
 * handle the three files in that order and stop at the first failure.
 */
package dev.sollenix.gradeway.managers

import arrow.core.Either
import arrow.core.raise.either
import dev.sollenix.gradeway.configs.ConfigEntry
import dev.sollenix.gradeway.configs.DriversConfig
import dev.sollenix.gradeway.configs.GradewayConfig
import dev.sollenix.gradeway.configs.PlatformConfig
import java.nio.file.Path
import kotlinx.serialization.KSerializer

class CommonConfigManager<TPlatformConfig : PlatformConfig>(
    directory: Path,
    defaultPlatformConfig: TPlatformConfig,
    platformConfigSerializer: KSerializer<TPlatformConfig>,
) : ConfigManager<TPlatformConfig> {
    override val gradewayEntry = ConfigEntry(directory.resolve("config.toml"), GradewayConfig.serializer(), GradewayConfig())
    override val driversEntry = ConfigEntry(directory.resolve("drivers.toml"), DriversConfig.serializer(), DriversConfig())
    override val platformEntry = ConfigEntry(directory.resolve("platform.toml"), platformConfigSerializer, defaultPlatformConfig)

    override fun load(): Either<Throwable, Unit> = either {
        gradewayEntry.load().bind()
        driversEntry.load().bind()
        platformEntry.load().bind()
    }

    override fun reload(): Either<Throwable, Unit> = load()
}
