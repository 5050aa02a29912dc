/* Stand-in for the Bukkit/Paper API: the base class of a plugin's main class. The stand-in server
   creates the instance with the no-argument constructor and hands it its parts through init(...). */
package org.bukkit.plugin.java;

import io.papermc.paper.plugin.lifecycle.event.LifecycleEventManager;
import java.io.File;
import java.util.logging.Logger;
import org.bukkit.Server;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;

public abstract class JavaPlugin implements Plugin {
    private Server server;
    private PluginDescriptionFile description;
    private File dataFolder;
    private Logger logger;
    private LifecycleEventManager<Plugin> lifecycleManager;

    /**
     * Bukkit's constructor sets the plugin up from its class loader; this one does nothing, so
     * until init runs the getters return null and getName throws.
     */
    public JavaPlugin() {}

    public final void init(Server server, PluginDescriptionFile description, File dataFolder, LifecycleEventManager<Plugin> lifecycleManager) {
        this.server = server;
        this.description = description;
        this.dataFolder = dataFolder;
        this.logger = Logger.getLogger(description.getName());
        this.lifecycleManager = lifecycleManager;
    }

    @Override
    public void onLoad() {}

    @Override
    public void onEnable() {}

    @Override
    public void onDisable() {}

    @Override
    public final File getDataFolder() { return dataFolder; }

    @Override
    public final PluginDescriptionFile getDescription() { return description; }

    @Override
    public final Server getServer() { return server; }

    @Override
    public final Logger getLogger() { return logger; }

    @Override
    public final String getName() { return description.getName(); }

    @Override
    public final LifecycleEventManager<Plugin> getLifecycleManager() { return lifecycleManager; }
}
