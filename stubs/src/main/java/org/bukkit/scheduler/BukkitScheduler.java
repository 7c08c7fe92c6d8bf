// Stand-in for the Bukkit scheduler: synchronous tasks run as the server's ticks are advanced (20 a
// second); an asynchronous task runs at once on the caller's thread, a repeating one with the ticks.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.plugin.Plugin;

public class BukkitScheduler {
    private final List<BukkitTask> tasks = new ArrayList<>();
    private long currentTick;

    /** Runs on the next tick. */
    public BukkitTask runTask(Plugin plugin, Runnable task) {
        return runTaskLater(plugin, task, 0);
    }

    public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) {
        return schedule(plugin, task, delay, 0);
    }

    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        return schedule(plugin, task, delay, Math.max(1, period));
    }

    public void runTaskAsynchronously(Plugin plugin, Runnable task) {
        run(plugin, task);
    }

    public BukkitTask runTaskTimerAsynchronously(Plugin plugin, Runnable task, long delay, long period) {
        return runTaskTimer(plugin, task, delay, period);
    }

    public synchronized void cancelTasks(Plugin plugin) {
        tasks.stream().filter(task -> task.owner == plugin).forEach(BukkitTask::cancel);
    }

    /** One tick: every task that is due runs, in the order it was scheduled. */
    public void tick() {
        List<BukkitTask> due;
        synchronized (this) {
            currentTick++;
            tasks.removeIf(BukkitTask::isCancelled);
            due = tasks.stream().filter(task -> task.nextTick <= currentTick).toList();
        }
        for (BukkitTask task : due) {
            if (task.isCancelled()) {
                continue;
            }
            if (task.period > 0) {
                task.nextTick += task.period;
            } else {
                task.cancel();
            }
            run(task.owner, task.runnable);
        }
    }

    private synchronized BukkitTask schedule(Plugin plugin, Runnable runnable, long delay, long period) {
        BukkitTask task = new BukkitTask(plugin, runnable, currentTick + Math.max(1, delay), period);
        tasks.add(task);
        return task;
    }

    private static void run(Plugin plugin, Runnable task) {
        try {
            task.run();
        } catch (RuntimeException e) {
            Logger.getLogger("Server").log(Level.WARNING,
                    "Plugin " + plugin.getName() + " generated an exception while executing task", e);
        }
    }
}
