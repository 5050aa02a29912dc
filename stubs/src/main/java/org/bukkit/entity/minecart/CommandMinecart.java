/* Stand-in for the Bukkit API: a minecart that runs a command. */
package org.bukkit.entity.minecart;

import org.bukkit.entity.Entity;

public interface CommandMinecart extends Entity {
}
