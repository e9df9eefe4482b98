// Stand-in for Bukkit's BukkitTask: a scheduled task, run on the server thread at its tick.
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

public class BukkitTask {

    final Plugin owner;
    final Runnable task;
    final long period;
    final long id;
    long nextRun;
    volatile boolean cancelled;

    BukkitTask(Plugin owner, Runnable task, long nextRun, long period, long id) {
        this.owner = owner;
        this.task = task;
        this.nextRun = nextRun;
        this.period = period;
        this.id = id;
    }

    public Plugin getOwner() {
        return owner;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void cancel() {
        cancelled = true;
    }
}
