// Stand-in for Bukkit's BukkitScheduler: sync tasks run on the server thread in tick order, async
// tasks on other threads.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.plugin.Plugin;

public class BukkitScheduler {

    private final List<BukkitTask> tasks = new ArrayList<>();
    private final AtomicLong ids = new AtomicLong();
    private final ExecutorService async = Executors.newCachedThreadPool();
    private volatile long currentTick;

    public long currentTick() {
        return currentTick;
    }

    public BukkitTask runTask(Plugin plugin, Runnable task) {
        return runTaskTimer(plugin, task, 0, -1);
    }

    public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) {
        return runTaskTimer(plugin, task, delay, -1);
    }

    /** A delay below one tick runs on the next tick; a period below one runs once. */
    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        // Paper raises a period of zero to one tick and repeats the task; here a period of zero
        // runs it once.
        BukkitTask scheduled = new BukkitTask(plugin, task, currentTick + Math.max(1, delay), period, ids.incrementAndGet());
        synchronized (tasks) {
            tasks.add(scheduled);
        }
        return scheduled;
    }

    public BukkitTask runTaskAsynchronously(Plugin plugin, Runnable task) {
        BukkitTask scheduled = new BukkitTask(plugin, task, currentTick, -1, ids.incrementAndGet());
        async.execute(() -> {
            if (!scheduled.cancelled) {
                run(scheduled);
            }
        });
        return scheduled;
    }

    /** One server tick: runs the due tasks, oldest first. */
    public void tick() {
        currentTick++;
        List<BukkitTask> due;
        synchronized (tasks) {
            tasks.removeIf(t -> t.cancelled);
            due = tasks.stream().filter(t -> t.nextRun <= currentTick)
                    .sorted(Comparator.comparingLong((BukkitTask t) -> t.nextRun).thenComparingLong(t -> t.id)).toList();
        }
        for (BukkitTask task : due) {
            if (task.cancelled) {
                continue;
            }
            run(task);
            if (task.period > 0) {
                task.nextRun = currentTick + task.period;
            } else {
                task.cancel();
            }
        }
    }

    private void run(BukkitTask task) {
        try {
            task.task.run();
        } catch (RuntimeException e) {
            Logger.getLogger("Server").log(Level.WARNING, "Task #" + task.id + " for " + task.owner.getName()
                    + " generated an exception", e);
        }
    }

    /** Cancels the plug-in's tasks and waits a little for its async tasks, as a server stopping does. */
    public void cancelTasks(Plugin plugin) {
        synchronized (tasks) {
            tasks.forEach(t -> {
                if (t.owner == plugin) {
                    t.cancel();
                }
            });
        }
        // Paper's cancelTasks does not do this: here the shared async pool stops for every
        // plug-in, so later async tasks are rejected.
        async.shutdown();
        try {
            async.awaitTermination(5, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
