// Stand-in for the Paper API's BukkitTask: a scheduled task that can be cancelled.
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

public class BukkitTask {

    final Plugin owner;
    final Runnable runnable;
    final long period;
    long nextRun;
    private volatile boolean cancelled;

    BukkitTask(Plugin owner, Runnable runnable, long nextRun, long period) {
        this.owner = owner;
        this.runnable = runnable;
        this.nextRun = nextRun;
        this.period = period;
    }

    public void cancel() {
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }
}
