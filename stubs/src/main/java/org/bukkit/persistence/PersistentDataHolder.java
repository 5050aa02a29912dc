/* Stand-in for the Bukkit API: anything that carries a persistent data container. */
package org.bukkit.persistence;

public interface PersistentDataHolder {
    PersistentDataContainer getPersistentDataContainer();
}
