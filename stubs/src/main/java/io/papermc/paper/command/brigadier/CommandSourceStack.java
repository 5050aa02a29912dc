/* Stand-in for the Paper API: the source of a Brigadier command (who sent it). */
package io.papermc.paper.command.brigadier;

import org.bukkit.command.CommandSender;

public interface CommandSourceStack {
    CommandSender getSender();
}
