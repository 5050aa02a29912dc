/* Stand-in for the Bukkit API: an entity in a world; every entity can also send commands. */
package org.bukkit.entity;

import java.util.UUID;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.persistence.PersistentDataHolder;

public interface Entity extends CommandSender, PersistentDataHolder {
    UUID getUniqueId();

    int getEntityId();

    World getWorld();

    Location getLocation();

    EntityType getType();
}
