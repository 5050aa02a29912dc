/*
 * The plugin's main class on Paper and Folia. onLoad builds the Gradeway from the Paper pieces
 * (Folia's global region scheduler on Folia, the Bukkit scheduler otherwise) and loads it;
 * onEnable enables it, connects the players (those already online too, after a reload) and
 * registers /gradeway through the COMMANDS lifecycle event; onDisable gives the players their
 * original permissibles back, then disables and unloads Gradeway.
 */
package dev.sollenix.gradeway.paper

import arrow.core.getOrElse
import dev.sollenix.gradeway.CommonGradeway
import dev.sollenix.gradeway.GradewayState
import dev.sollenix.gradeway.bukkit.config.BukkitPlatformConfig
import dev.sollenix.gradeway.bukkit.listener.PlayerConnectionListener
import dev.sollenix.gradeway.bukkit.platform.BukkitScheduler
import dev.sollenix.gradeway.bukkit.platform.BukkitStores
import dev.sollenix.gradeway.bukkit.platform.JulLogger
import dev.sollenix.gradeway.commands.createGradewayCommand
import dev.sollenix.gradeway.driver.meta.DriverType
import dev.sollenix.gradeway.notification.drivers.ingame.IngameNotificationDriver
import dev.sollenix.gradeway.paper.command.PaperCommandContext
import dev.sollenix.gradeway.paper.notification.PaperIngameNotificationPlatform
import dev.sollenix.gradeway.paper.platform.FoliaScheduler
import dev.sollenix.gradeway.paper.platform.PaperKnownPermissionSource
import io.papermc.paper.plugin.lifecycle.event.types.LifecycleEvents
import java.util.logging.Level
import org.bukkit.plugin.java.JavaPlugin

class GradewayPlugin : JavaPlugin() {
    private lateinit var gradeway: CommonGradeway<BukkitPlatformConfig>
    private var connections: PlayerConnectionListener? = null

    override fun onLoad() {
        gradeway = CommonGradeway(
            directory = dataFolder.toPath(),
            logger = JulLogger(logger),
            // The Bukkit scheduler throws on Folia; the global region scheduler is Folia's own.
            scheduler = if (isFolia()) FoliaScheduler(this) else BukkitScheduler(this),
            defaultPlatformConfig = BukkitPlatformConfig(),
            platformConfigSerializer = BukkitPlatformConfig.serializer(),
            stores = { BukkitStores { it.configs.platformEntry.config.notification.persistent } },
            knownPermissionSource = PaperKnownPermissionSource(server),
            builtinDrivers = {
                it.registerDriver(IngameNotificationDriver.ID, DriverType.NOTIFICATION, IngameNotificationDriver(PaperIngameNotificationPlatform(server)))
            },
        )
        gradeway.load().getOrElse { throw IllegalStateException("Gradeway failed to load", it) }
    }

    /** A failure here makes the server disable the plugin again, which calls [onDisable]. */
    override fun onEnable() {
        check(gradeway.state == GradewayState.LOADED) { "Gradeway did not load" }
        gradeway.enable().getOrElse { throw IllegalStateException("Gradeway failed to enable", it) }
        val listener = PlayerConnectionListener(gradeway).also { connections = it }
        server.pluginManager.registerEvents(listener, this)
        server.onlinePlayers.forEach(listener::connect)
        val context = PaperCommandContext { gradeway.configs.platformEntry.config }
        lifecycleManager.registerEventHandler(LifecycleEvents.COMMANDS) { event ->
            event.registrar().register(createGradewayCommand("gradeway", gradeway, context).build(), "Manages Gradeway", emptyList())
        }
    }

    override fun onDisable() {
        connections?.let { server.onlinePlayers.forEach(it::disconnect) }
        connections = null
        if (!::gradeway.isInitialized) return
        gradeway.disable().onLeft { logger.log(Level.SEVERE, "Gradeway failed to disable", it) }
        gradeway.unload().onLeft { logger.log(Level.SEVERE, "Gradeway failed to unload", it) }
    }

    private fun isFolia(): Boolean = runCatching { Class.forName("io.papermc.paper.threadedregions.RegionizedServer") }.isSuccess
}
