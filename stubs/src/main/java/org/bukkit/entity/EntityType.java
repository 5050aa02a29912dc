/* Stand-in for the Bukkit API: the kind of an entity (the stand-in lists only the kinds it uses). */
package org.bukkit.entity;

public enum EntityType {
    PLAYER
}
