/*
 * The platform Logger over the plugin's java.util.logging logger: info is INFO, warn WARNING and
 * error SEVERE.
 */
package dev.sollenix.gradeway.bukkit.platform

import dev.sollenix.gradeway.platform.Logger

class JulLogger(private val logger: java.util.logging.Logger) : Logger {
    override fun info(message: String) = logger.info(message)
    override fun warn(message: String) = logger.warning(message)
    override fun error(message: String) = logger.severe(message)
}
