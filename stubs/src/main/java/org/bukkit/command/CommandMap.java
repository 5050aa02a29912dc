/* Stand-in for the Bukkit/Paper API: the server's commands by label. */
package org.bukkit.command;

import java.util.Map;

public interface CommandMap {
    Map<String, Command> getKnownCommands();
}
