/* Stand-in for the Bukkit/Paper API: the server as a plugin sees it. */
package org.bukkit;

import io.papermc.paper.threadedregions.scheduler.GlobalRegionScheduler;
import java.util.Collection;
import java.util.UUID;
import org.bukkit.command.CommandMap;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;
import org.jetbrains.annotations.Nullable;

/**
 * Declares only six of Bukkit's Server methods.
 */
public interface Server {
    Collection<? extends Player> getOnlinePlayers();

    @Nullable Player getPlayer(UUID id);

    PluginManager getPluginManager();

    BukkitScheduler getScheduler();

    CommandMap getCommandMap();

    GlobalRegionScheduler getGlobalRegionScheduler();
}
