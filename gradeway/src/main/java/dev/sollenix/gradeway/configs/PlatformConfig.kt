/*
 * Declares a platform configuration contract extending BaseConfig with version constant 2.
 */
package dev.sollenix.gradeway.configs

/**
 * Interface for platform-specific configurations.
 */
interface PlatformConfig : BaseConfig {
    companion object {
        const val LATEST_VERSION = 2
    }
}
