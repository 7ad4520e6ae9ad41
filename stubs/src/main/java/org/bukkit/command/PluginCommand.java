// Stand-in of the server API (Bukkit/Paper), written from the plug-in's calls; not the real thing.
package org.bukkit.command;

/** A command declared in plugin.yml; the server hands it to the executor and tab completer set here. */
public class PluginCommand extends Command {

    private CommandExecutor executor;
    private TabCompleter completer;

    public CommandExecutor getExecutor() {
        return executor;
    }

    public void setExecutor(CommandExecutor executor) {
        this.executor = executor;
    }

    public TabCompleter getTabCompleter() {
        return completer;
    }

    public void setTabCompleter(TabCompleter completer) {
        this.completer = completer;
    }
}
