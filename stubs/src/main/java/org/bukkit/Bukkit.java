// Stand-in of the server API (Bukkit/Paper), written from the plug-in's calls; not the real thing.
package org.bukkit;

import java.util.UUID;

import org.bukkit.block.data.BlockData;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Entity;

/** Static access to the running server. */
public final class Bukkit {

    private static Server server;

    private Bukkit() {
    }

    public static Server getServer() {
        return server;
    }

    public static void setServer(Server novo) {
        server = novo;
    }

    public static BlockData createBlockData(Material material) {
        return server.createBlockData(material);
    }

    /** @throws IllegalArgumentException for an unknown block or state. */
    public static BlockData createBlockData(String dado) {
        return server.createBlockData(dado);
    }

    public static boolean dispatchCommand(CommandSender remetente, String linha) {
        return server.dispatchCommand(remetente, linha);
    }

    public static CommandSender getConsoleSender() {
        return server.getConsoleSender();
    }

    public static Entity getEntity(UUID id) {
        return server.getEntity(id);
    }
}
