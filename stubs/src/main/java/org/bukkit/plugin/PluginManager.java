/* Stand-in for the Bukkit API: the server's plugins, registered permissions and event listeners. */
package org.bukkit.plugin;

import java.util.Set;
import org.bukkit.event.Listener;
import org.bukkit.permissions.Permission;

public interface PluginManager {
    Set<Permission> getPermissions();

    Plugin[] getPlugins();

    void registerEvents(Listener listener, Plugin plugin);
}
