/* Stand-in server: a connected player. */
package standin;

import java.util.UUID;
import org.bukkit.Location;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.persistence.PersistentDataContainer;

public final class StandinPlayer extends StandinHumanEntity implements Player {
    StandinPlayer(StandinServer server, String name, UUID uniqueId, Location location, PersistentDataContainer data) {
        super(server, name, uniqueId, EntityType.PLAYER, location, data);
    }
}
