/* Stand-in for the Bukkit API: a block position in a world. */
package org.bukkit.block;

import org.bukkit.World;

public interface Block {
    World getWorld();

    int getX();

    int getY();

    int getZ();
}
