/* Stand-in for the Bukkit API: a task handed to the Bukkit scheduler. */
package org.bukkit.scheduler;

public interface BukkitTask {
    boolean isCancelled();

    void cancel();
}
