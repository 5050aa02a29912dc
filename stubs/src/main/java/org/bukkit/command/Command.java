/* Stand-in for the Bukkit API: a command known to the server's command map. */
package org.bukkit.command;

import org.jetbrains.annotations.Nullable;

public abstract class Command {
    private final String name;
    private String permission;

    protected Command(String name) { this.name = name; }

    public abstract boolean execute(CommandSender sender, String commandLabel, String[] args);

    public String getName() { return name; }

    public @Nullable String getPermission() { return permission; }

    public void setPermission(@Nullable String permission) { this.permission = permission; }
}
