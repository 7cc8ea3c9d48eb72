// Stand-in for the Paper server's API (no registry serves it): a task of the BukkitScheduler.
package org.bukkit.scheduler;

import java.util.function.Consumer;

import org.bukkit.plugin.Plugin;

public class BukkitTask {

    final Plugin owner;
    final Consumer<BukkitTask> work;
    final long period;
    long nextRun;
    private boolean cancelled;

    BukkitTask(Plugin owner, Consumer<BukkitTask> work, long nextRun, long period) {
        this.owner = owner;
        this.work = work;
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
