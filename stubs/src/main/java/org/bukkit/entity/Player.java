// Stand-in of the server API (Bukkit/Paper), written from the plug-in's calls; not the real thing.
package org.bukkit.entity;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.PlayerInventory;

public interface Player extends LivingEntity, CommandSender {

    boolean isOnline();

    GameMode getGameMode();

    void setGameMode(GameMode modo);

    boolean getAllowFlight();

    void setAllowFlight(boolean permitir);

    void setFlying(boolean voando);

    PlayerInventory getInventory();

    void giveExp(int quantidade);

    void playSound(Location onde, Sound som, float volume, float tom);
}
