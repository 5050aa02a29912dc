/* Stand-in for the Bukkit API: a task handed to the Bukkit scheduler. */
package org.bukkit.scheduler;

public interface BukkitTask {
    int getTaskId();

    boolean isCancelled();

    void cancel();
}
