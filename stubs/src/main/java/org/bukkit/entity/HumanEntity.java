/* Stand-in for the Bukkit API: a human-shaped entity. */
package org.bukkit.entity;

public interface HumanEntity extends Entity {
}
