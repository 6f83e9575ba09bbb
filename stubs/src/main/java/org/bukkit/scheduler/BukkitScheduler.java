// Stand-in for the Paper API's BukkitScheduler: main-thread tasks, run on the host's ticks.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

public class BukkitScheduler {

    private final List<BukkitTask> tasks = new ArrayList<>();
    private long currentTick;

    /** Runs on the next tick. */
    public BukkitTask runTask(Plugin plugin, Runnable task) {
        return runTaskLater(plugin, task, 1);
    }

    public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) {
        return runTaskTimer(plugin, task, delay, 0);
    }

    /** A period of 0 runs the task once. */
    public synchronized BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        BukkitTask scheduled = new BukkitTask(plugin, task, currentTick + Math.max(1, delay), period);
        tasks.add(scheduled);
        return scheduled;
    }

    /** Host only: one tick of the main thread, running every task that is due. */
    public void tick() {
        List<BukkitTask> due = new ArrayList<>();
        synchronized (this) {
            currentTick++;
            for (BukkitTask task : tasks) {
                if (task.nextRun <= currentTick) {
                    due.add(task);
                }
            }
        }
        for (BukkitTask task : due) {
            if (!task.isCancelled()) {
                try {
                    task.runnable.run();
                } catch (Throwable t) {
                    Bukkit.getServer().print("[Server] task failed: " + t);
                    t.printStackTrace();
                }
            }
            synchronized (this) {
                if (task.period > 0 && !task.isCancelled()) {
                    task.nextRun = currentTick + task.period;
                } else {
                    tasks.remove(task);
                }
            }
        }
    }

    /** Host only: drops a disabled plug-in's tasks. */
    public synchronized void cancelTasks(Plugin plugin) {
        tasks.removeIf(task -> {
            boolean owned = task.owner == plugin;
            if (owned) {
                task.cancel();
            }
            return owned;
        });
    }
}
