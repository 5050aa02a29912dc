/* Stand-in for the Bukkit API: the base of every event a server fires. */
package org.bukkit.event;

public abstract class Event {
}
