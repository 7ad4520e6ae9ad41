// Stand-in of the server API (Bukkit/Paper), written from the plug-in's calls; not the real thing.
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;

public class PlayerDropItemEvent extends Event implements Cancellable {

    private final Player player;

    public PlayerDropItemEvent(Player player) {
        this.player = player;
    }

    public Player getPlayer() {
        return player;
    }
}
