/* Stand-in for the Bukkit API: a command known to the server's command map. */
package org.bukkit.command;

import org.jetbrains.annotations.Nullable;

public abstract class Command {
    public abstract @Nullable String getPermission();
}
