/*
 * Declares access to the three configuration files: config.toml, drivers.toml and platform.toml.
 */
package dev.sollenix.gradeway.managers

import dev.sollenix.gradeway.configs.ConfigEntry
import dev.sollenix.gradeway.configs.DriversConfig
import dev.sollenix.gradeway.configs.GradewayConfig
import dev.sollenix.gradeway.configs.PlatformConfig
import dev.sollenix.gradeway.utilities.lifecycle.Loadable
import dev.sollenix.gradeway.utilities.lifecycle.Reloadable

/**
 * Loads and reloads the configuration files; each entry's `config` is the decoded file.
 */
interface ConfigManager<TPlatformConfig : PlatformConfig> : Loadable, Reloadable {
    /** `config.toml`. */
    val gradewayEntry: ConfigEntry<GradewayConfig>

    /** `drivers.toml`. */
    val driversEntry: ConfigEntry<DriversConfig>

    /** `platform.toml`. */
    val platformEntry: ConfigEntry<TPlatformConfig>
}
