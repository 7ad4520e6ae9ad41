// Stand-in of the server API (Bukkit/Paper), written from the plug-in's calls; not the real thing.
package org.bukkit.plugin;

import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public interface PluginManager {

    void registerEvents(Listener ouvinte, JavaPlugin plugin);

    void disablePlugin(JavaPlugin plugin);
}
