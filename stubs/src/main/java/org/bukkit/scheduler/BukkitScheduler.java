// Stand-in of the server API (Bukkit/Paper), written from the plug-in's calls; not the real thing.
package org.bukkit.scheduler;

import org.bukkit.plugin.java.JavaPlugin;

/** Tasks run on the server's ticks; a delay of 0 runs on the next tick. */
public interface BukkitScheduler {

    BukkitTask runTaskLater(JavaPlugin plugin, Runnable tarefa, long atraso);

    BukkitTask runTaskTimer(JavaPlugin plugin, Runnable tarefa, long atraso, long periodo);
}
