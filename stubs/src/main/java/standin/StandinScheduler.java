/* Stand-in server: one scheduler behind both the Bukkit scheduler and Folia's global region
   scheduler. Tasks may be handed in from any thread; they all run on the server thread when
   tick() reaches the tick they are due (20 ticks a second). A task that throws is logged and, if
   repeating, keeps running. */
package standin;

import io.papermc.paper.threadedregions.scheduler.GlobalRegionScheduler;
import io.papermc.paper.threadedregions.scheduler.ScheduledTask;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.logging.Level;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

public final class StandinScheduler implements BukkitScheduler, GlobalRegionScheduler {
    private final AtomicInteger ids = new AtomicInteger();
    private final List<Task> tasks = new CopyOnWriteArrayList<>();
    private volatile long currentTick;

    final class Task implements BukkitTask {
        private final int id = ids.incrementAndGet();
        private final Plugin plugin;
        private final long period;
        private Runnable body;
        private long due;
        private volatile boolean cancelled, done;

        private Task(Plugin plugin, long delay, long period) {
            this.plugin = plugin;
            this.due = currentTick + Math.max(1, delay);
            this.period = period;
        }

        @Override
        public boolean isCancelled() { return cancelled; }

        @Override
        public void cancel() {
            cancelled = true;
            tasks.remove(this);
        }
    }

    /* Folia's view of a task: cancel() tells what the call did. */
    private record RegionTask(Task task) implements ScheduledTask {
        @Override
        public CancelledState cancel() {
            // A repeating task that cancels itself from its own body gets CANCELLED_BY_CALLER
            // here, where Folia reports NEXT_RUNS_CANCELLED.
            if (task.done) return CancelledState.ALREADY_EXECUTED;
            if (task.cancelled) return CancelledState.CANCELLED_ALREADY;
            task.cancel();
            return CancelledState.CANCELLED_BY_CALLER;
        }
    }

    /* Runs every task due by the next tick, on the calling (server) thread. */
    void tick() {
        long now = ++currentTick;
        for (Task task : tasks) {
            if (task.cancelled || task.due > now) continue;
            try {
                task.body.run();
            } catch (Throwable thrown) {
                task.plugin.getLogger().log(Level.WARNING, "Task #" + task.id + " generated an exception", thrown);
            }
            if (task.period > 0 && !task.cancelled) {
                task.due = now + task.period;
            } else {
                task.done = true;
                tasks.remove(task);
            }
        }
    }

    /**
     * Unlike the Bukkit and Folia schedulers, which throw when the plugin is disabled, this
     * accepts a task from any plugin.
     */
    private Task schedule(Plugin plugin, long delay, long period, Function<Task, Runnable> body) {
        Task task = new Task(plugin, delay, period);
        task.body = body.apply(task);
        tasks.add(task);
        return task;
    }

    private static void requirePositive(long... ticks) {
        for (long tick : ticks) if (tick < 1) throw new IllegalArgumentException("Delay and period must be at least 1 tick, got " + tick);
    }

    @Override
    public BukkitTask runTask(Plugin plugin, Runnable task) { return schedule(plugin, 0, 0, t -> task); }

    @Override
    public void runTask(Plugin plugin, Consumer<? super BukkitTask> task) { schedule(plugin, 0, 0, t -> () -> task.accept(t)); }

    @Override
    public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) { return schedule(plugin, delay, 0, t -> task); }

    @Override
    public void runTaskLater(Plugin plugin, Consumer<? super BukkitTask> task, long delay) { schedule(plugin, delay, 0, t -> () -> task.accept(t)); }

    @Override
    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        // A negative period repeats every tick here, whereas CraftBukkit turns a period below -1
        // into -1 and runs the task once; only 0 becomes 1 there.
        return schedule(plugin, delay, Math.max(1, period), t -> task);
    }

    @Override
    public void runTaskTimer(Plugin plugin, Consumer<? super BukkitTask> task, long delay, long period) {
        schedule(plugin, delay, Math.max(1, period), t -> () -> task.accept(t));
    }

    @Override
    public void execute(Plugin plugin, Runnable run) { schedule(plugin, 0, 0, t -> run); }

    @Override
    public ScheduledTask runDelayed(Plugin plugin, Consumer<ScheduledTask> task, long delayTicks) {
        requirePositive(delayTicks);
        return region(schedule(plugin, delayTicks, 0, t -> region(t, task)));
    }

    @Override
    public ScheduledTask runAtFixedRate(Plugin plugin, Consumer<ScheduledTask> task, long initialDelayTicks, long periodTicks) {
        requirePositive(initialDelayTicks, periodTicks);
        return region(schedule(plugin, initialDelayTicks, periodTicks, t -> region(t, task)));
    }

    private static ScheduledTask region(Task task) { return new RegionTask(task); }

    private static Runnable region(Task task, Consumer<ScheduledTask> body) {
        ScheduledTask view = new RegionTask(task);
        return () -> body.accept(view);
    }

    @Override
    public void cancelTasks(Plugin plugin) {
        for (Task task : tasks) if (task.plugin == plugin) task.cancel();
    }
}
