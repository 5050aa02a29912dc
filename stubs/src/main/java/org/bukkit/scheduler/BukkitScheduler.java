/* Stand-in for the Bukkit API: the main-thread scheduler (delays and periods in ticks). Like the
   real one it has a Runnable and a Consumer overload of each method, so a bare Kotlin lambda is ambiguous. */
package org.bukkit.scheduler;

import java.util.function.Consumer;
import org.bukkit.plugin.Plugin;

public interface BukkitScheduler {
    BukkitTask runTask(Plugin plugin, Runnable task);

    void runTask(Plugin plugin, Consumer<? super BukkitTask> task);

    BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay);

    void runTaskLater(Plugin plugin, Consumer<? super BukkitTask> task, long delay);

    BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period);

    void runTaskTimer(Plugin plugin, Consumer<? super BukkitTask> task, long delay, long period);

    void cancelTasks(Plugin plugin);
}
