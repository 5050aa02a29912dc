/* Stand-in for the Bukkit/Paper API: a connected player (an Adventure Audience through CommandSender). */
package org.bukkit.entity;

public interface Player extends HumanEntity {
}
