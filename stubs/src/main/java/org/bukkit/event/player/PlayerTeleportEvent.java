// Stand-in of the server API (Bukkit/Paper), written from the plug-in's calls; not the real thing.
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;

public class PlayerTeleportEvent extends Event implements Cancellable {

    public enum TeleportCause { ENDER_PEARL, CHORUS_FRUIT, SPECTATE, COMMAND, PLUGIN, UNKNOWN }

    private final Player player;
    private final TeleportCause cause;

    public PlayerTeleportEvent(Player player, TeleportCause cause) {
        this.player = player;
        this.cause = cause;
    }

    public Player getPlayer() {
        return player;
    }

    public TeleportCause getCause() {
        return cause;
    }
}
