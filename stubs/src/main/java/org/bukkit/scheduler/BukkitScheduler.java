/* Stand-in for the Paper server's Bukkit API: tasks for the server's own thread. */
package org.bukkit.scheduler;

import java.util.ArrayDeque;
import java.util.Queue;

import org.bukkit.plugin.java.JavaPlugin;

public class BukkitScheduler {
    private final Queue<Runnable> tasks = new ArrayDeque<>();

    /** Runs the task on the server's thread once the current action is done. */
    public void runTask(JavaPlugin plugin, Runnable task) {
        tasks.add(task);
    }

    /** Runs the queued tasks, and those they queue; the server calls it after each action. */
    public void runPending() {
        while (!tasks.isEmpty()) {
            tasks.poll().run();
        }
    }
}
