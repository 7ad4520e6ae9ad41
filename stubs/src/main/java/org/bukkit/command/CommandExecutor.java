// Stand-in of the server API (Bukkit/Paper), written from the plug-in's calls; not the real thing.
package org.bukkit.command;

public interface CommandExecutor {

    boolean onCommand(CommandSender remetente, Command comando, String rotulo, String[] args);
}
