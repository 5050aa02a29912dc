/* Stand-in server: a human entity. As in CraftBukkit's CraftHumanEntity, its permissible is the
   instance field `perm`, which permission plugins replace by reflection; every permission check
   of the entity goes through whatever that field holds. */
package standin;

import java.util.UUID;
import org.bukkit.Location;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.HumanEntity;
import org.bukkit.permissions.Permissible;
import org.bukkit.permissions.PermissibleBase;
import org.bukkit.persistence.PersistentDataContainer;

public abstract class StandinHumanEntity extends StandinEntity implements HumanEntity {
    protected final PermissibleBase perm = new PermissibleBase(this);

    protected StandinHumanEntity(StandinServer server, String name, UUID uniqueId, EntityType type, Location location, PersistentDataContainer data) {
        super(server, name, uniqueId, type, location, data);
    }

    @Override
    protected Permissible permissible() { return perm; }
}
