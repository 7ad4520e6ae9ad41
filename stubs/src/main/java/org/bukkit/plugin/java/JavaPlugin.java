// Stand-in of the server API (Bukkit/Paper), written from the plug-in's calls; not the real thing.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.Map;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.YamlConfiguration;

/** A plug-in's main class; the server calls {@link #iniciar} before onEnable. */
public abstract class JavaPlugin {

    private Server server;
    private File dataFolder;
    private Logger logger;
    private Map<String, PluginCommand> commands;
    private YamlConfiguration config;

    public final void iniciar(Server server, File dataFolder, Logger logger, Map<String, PluginCommand> commands) {
        this.server = server;
        this.dataFolder = dataFolder;
        this.logger = logger;
        this.commands = commands;
    }

    public void onEnable() {
    }

    public void onDisable() {
    }

    public Server getServer() {
        return server;
    }

    public File getDataFolder() {
        return dataFolder;
    }

    public Logger getLogger() {
        return logger;
    }

    /** The command declared under this name in plugin.yml, or null. */
    public PluginCommand getCommand(String nome) {
        return commands.get(nome);
    }

    public YamlConfiguration getConfig() {
        if (config == null) {
            reloadConfig();
        }
        return config;
    }

    public void reloadConfig() {
        File arquivo = new File(dataFolder, "config.yml");
        config = arquivo.isFile() ? YamlConfiguration.loadConfiguration(arquivo) : new YamlConfiguration();
    }

    /** Copies the jar's config.yml into the data folder unless one is already there. */
    public void saveDefaultConfig() {
        File arquivo = new File(dataFolder, "config.yml");
        if (arquivo.exists()) {
            return;
        }
        try (InputStream entrada = getClass().getClassLoader().getResourceAsStream("config.yml")) {
            if (entrada == null) {
                throw new IllegalArgumentException("config.yml nao esta no jar");
            }
            Files.createDirectories(dataFolder.toPath());
            Files.copy(entrada, arquivo.toPath());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
