/* Stand-in for the Bukkit/Paper API: whoever sends a command; an Adventure Audience. */
package org.bukkit.command;

import net.kyori.adventure.audience.Audience;
import org.bukkit.permissions.Permissible;

public interface CommandSender extends Audience, Permissible {
    String getName();

    void sendMessage(String message);
}
