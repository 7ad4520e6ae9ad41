// Stand-in of the server API (Bukkit/Paper), written from the plug-in's calls; not the real thing.
package org.bukkit.scheduler;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;

public abstract class BukkitRunnable implements Runnable {

    private BukkitTask tarefa;

    public synchronized BukkitTask runTaskTimer(JavaPlugin plugin, long atraso, long periodo) {
        if (tarefa != null) {
            throw new IllegalStateException("tarefa ja agendada");
        }
        tarefa = Bukkit.getServer().getScheduler().runTaskTimer(plugin, this, atraso, periodo);
        return tarefa;
    }

    public synchronized void cancel() {
        if (tarefa == null) {
            throw new IllegalStateException("tarefa ainda nao agendada");
        }
        tarefa.cancel();
    }
}
