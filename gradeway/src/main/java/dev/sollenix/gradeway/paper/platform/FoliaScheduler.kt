/*
 * Adapts the platform Scheduler to Folia's global region scheduler. Each method converts its delay
 * and interval into ticks with toTicks and wraps the returned ScheduledTask, so callers can cancel
 * it through Scheduler.Task.
 */
package dev.sollenix.gradeway.paper.platform

import dev.sollenix.gradeway.bukkit.extensions.toTicks
import dev.sollenix.gradeway.platform.Scheduler
import io.papermc.paper.threadedregions.scheduler.ScheduledTask
import java.util.concurrent.TimeUnit
import org.bukkit.plugin.java.JavaPlugin

class FoliaScheduler(val plugin: JavaPlugin) : Scheduler {
    class FoliaGradewayTask(val task: ScheduledTask) : Scheduler.Task {
        override fun cancel(): Boolean {
            val state = task.cancel()
            // Reports success only when this call cancelled the task; any other state, such as a
            // task that already ran or was cancelled before, gives false.
            return state == ScheduledTask.CancelledState.CANCELLED_BY_CALLER
        }
    }

    override fun runTask(task: () -> Unit) {
        // Runs with no delay and returns no handle, so it cannot be cancelled.
        plugin.server.globalRegionScheduler.execute(this.plugin) { task() }
    }

    override fun runTaskLater(
        delay: Long,
        unit: TimeUnit,
        task: () -> Unit,
    ): Scheduler.Task {
        val scheduledTask = plugin
            .server.globalRegionScheduler.runDelayed(
                this.plugin,
                { task() },
                delay.toTicks(unit),
            )

        return FoliaGradewayTask(scheduledTask)
    }

    override fun runTaskTimer(
        delay: Long,
        delayUnit: TimeUnit,
        interval: Long,
        intervalUnit: TimeUnit,
        task: () -> Unit,
    ): Scheduler.Task {
        // Delay and interval may use different units, so each is converted to ticks separately.
        val scheduledTask = plugin
            .server.globalRegionScheduler.runAtFixedRate(
                this.plugin,
                { task() },
                delay.toTicks(delayUnit),
                interval.toTicks(intervalUnit),
            )

        return FoliaGradewayTask(scheduledTask)
    }
}
