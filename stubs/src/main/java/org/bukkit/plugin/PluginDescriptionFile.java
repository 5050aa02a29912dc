/* Stand-in for the Bukkit API: what plugin.yml declares. The stand-in server reads the file and
   builds this with the commands section as given there (command name -> its keys). */
package org.bukkit.plugin;

import java.util.Map;

public final class PluginDescriptionFile {
    private final String name;
    private final String version;
    private final String main;
    private final Map<String, Map<String, Object>> commands;

    public PluginDescriptionFile(String pluginName, String pluginVersion, String mainClass) {
        this(pluginName, pluginVersion, mainClass, Map.of());
    }

    public PluginDescriptionFile(String pluginName, String pluginVersion, String mainClass, Map<String, Map<String, Object>> commands) {
        this.name = pluginName;
        this.version = pluginVersion;
        this.main = mainClass;
        this.commands = commands;
    }

    public String getName() { return name; }

    public String getVersion() { return version; }

    public String getMain() { return main; }

    public Map<String, Map<String, Object>> getCommands() { return commands; }
}
