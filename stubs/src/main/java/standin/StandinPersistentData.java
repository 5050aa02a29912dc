/* Stand-in server: a persistent data container, kept in memory (a player's container outlives
   its connection, so it is there again on the next join). */
package standin;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import org.bukkit.NamespacedKey;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;

final class StandinPersistentData implements PersistentDataContainer {
    private final Map<NamespacedKey, Object> values = new ConcurrentHashMap<>();

    @Override
    public <P, C> void set(NamespacedKey key, PersistentDataType<P, C> type, C value) { values.put(key, type.toPrimitive(value)); }

    @Override
    public <P, C> C get(NamespacedKey key, PersistentDataType<P, C> type) {
        Object value = values.get(key);
        return type.getPrimitiveType().isInstance(value) ? type.fromPrimitive(type.getPrimitiveType().cast(value)) : null;
    }

    @Override
    public void remove(NamespacedKey key) { values.remove(key); }
}
