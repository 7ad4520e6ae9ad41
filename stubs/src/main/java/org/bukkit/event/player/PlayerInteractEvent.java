// Stand-in of the server API (Bukkit/Paper), written from the plug-in's calls; not the real thing.
package org.bukkit.event.player;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;

public class PlayerInteractEvent extends Event implements Cancellable {

    private final Player player;
    private final org.bukkit.event.block.Action action;
    private final Block clicked;

    /**
     * Bukkit's constructor also takes the item and the clicked face; this one takes neither.
     */
    public PlayerInteractEvent(Player player, org.bukkit.event.block.Action action, Block clicked) {
        this.player = player;
        this.action = action;
        this.clicked = clicked;
    }

    public Player getPlayer() {
        return player;
    }

    public org.bukkit.event.block.Action getAction() {
        return action;
    }

    public Block getClickedBlock() {
        return clicked;
    }
}
