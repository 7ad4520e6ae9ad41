// Stand-in of the server API (Bukkit/Paper), written from the plug-in's calls; not the real thing.
package org.bukkit;

import java.util.UUID;

import net.kyori.adventure.text.Component;

import org.bukkit.block.data.BlockData;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

/**
 * Declares only a few of the library Server's methods.
 */
public interface Server {

    PluginManager getPluginManager();

    BukkitScheduler getScheduler();

    World getWorld(UUID id);

    Player getPlayer(UUID id);

    Entity getEntity(UUID id);

    int broadcast(Component mensagem);

    BlockData createBlockData(Material material);

    BlockData createBlockData(String dado);

    boolean dispatchCommand(CommandSender remetente, String linha);

    CommandSender getConsoleSender();
}
