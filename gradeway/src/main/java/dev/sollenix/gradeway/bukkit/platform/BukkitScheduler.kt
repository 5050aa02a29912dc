/*
 * Adapts the platform Scheduler to the Bukkit scheduler, running callbacks under the owning plugin
 * and converting delays and intervals to ticks through toTicks. Delayed and repeating jobs return
 * a wrapper so callers can cancel them later, while runTask returns no handle.
 */
package dev.sollenix.gradeway.bukkit.platform

import dev.sollenix.gradeway.bukkit.extensions.toTicks
import dev.sollenix.gradeway.platform.Scheduler
import org.bukkit.plugin.java.JavaPlugin
import org.bukkit.scheduler.BukkitTask
import java.util.concurrent.TimeUnit

class BukkitScheduler(
  val plugin: JavaPlugin,
) : Scheduler {
  class BukkitGradewayTask(val task: BukkitTask) : Scheduler.Task {
    /**
     * Returns false if the task was already cancelled, so the result shows whether this call did
     * the cancelling; a second cancel on the same task yields false.
     */
    override fun cancel(): Boolean = when {
      task.isCancelled -> false
      else -> {
        task.cancel()
        true
      }
    }
  }

  override fun runTask(task: () -> Unit) {
    plugin.server.scheduler.runTask(plugin) { ->
      task()
    }
  }

  override fun runTaskLater(delay: Long, unit: TimeUnit, task: () -> Unit): Scheduler.Task {
    val bukkitTask = plugin.server.scheduler.runTaskLater(plugin, Runnable { task() }, delay.toTicks(unit))

    return BukkitGradewayTask(bukkitTask)
  }

  override fun runTaskTimer(
    delay: Long,
    delayUnit: TimeUnit,
    interval: Long,
    intervalUnit: TimeUnit,
    task: () -> Unit,
  ): Scheduler.Task {
    val bukkitTask =
      plugin.server.scheduler.runTaskTimer(plugin, Runnable { task() }, delay.toTicks(delayUnit), interval.toTicks(intervalUnit))

    return BukkitGradewayTask(bukkitTask)
  }
}
