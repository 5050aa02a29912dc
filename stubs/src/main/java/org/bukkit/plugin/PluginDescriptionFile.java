/* Stand-in for the Bukkit API: what plugin.yml declares. The stand-in server fills in name, version
   and main; getCommands (command name -> its keys) is always empty. */
package org.bukkit.plugin;

import java.util.Map;

public final class PluginDescriptionFile {
    private final String name;
    private final String version;
    private final String main;

    public PluginDescriptionFile(String pluginName, String pluginVersion, String mainClass) {
        this.name = pluginName;
        this.version = pluginVersion;
        this.main = mainClass;
    }

    public String getName() { return name; }

    public String getVersion() { return version; }

    public String getMain() { return main; }

    public Map<String, Map<String, Object>> getCommands() { return Map.of(); }
}
