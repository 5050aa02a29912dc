/* Stand-in server: an entity (a sender with an identity, a place and persistent data). */
package standin;

import java.util.UUID;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.persistence.PersistentDataContainer;

public abstract class StandinEntity extends StandinSender implements Entity {
    private final UUID uniqueId;
    private final int entityId;
    private final EntityType type;
    private final Location location;
    private final PersistentDataContainer data;

    protected StandinEntity(StandinServer server, String name, UUID uniqueId, EntityType type, Location location, PersistentDataContainer data) {
        super(server, name, false);
        this.uniqueId = uniqueId;
        this.entityId = server.nextEntityId();
        this.type = type;
        this.location = location;
        this.data = data;
    }

    @Override
    public UUID getUniqueId() { return uniqueId; }

    @Override
    public int getEntityId() { return entityId; }

    @Override
    public EntityType getType() { return type; }

    @Override
    public World getWorld() { return location.getWorld(); }

    /**
     * Unlike a real server's entities, this one never moves: the Location given to the constructor
     * is returned on every call.
     */
    @Override
    public Location getLocation() { return location; }

    @Override
    public PersistentDataContainer getPersistentDataContainer() { return data; }
}
