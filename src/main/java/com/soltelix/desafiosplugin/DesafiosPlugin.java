/*
 * Plugin entry point: on enable it writes the default config and archives an outdated one, then
 * creates and loads the challenge, arena and record managers. It builds the arena builder over a
 * block registry in the data folder's "blocos" directory, starts the race manager, registers the
 * listener and binds the "desafio" command. The getters hand these shared instances to the rest of
 * the plugin, and each stays null until onEnable assigns it. On disable, races are stopped before
 * arenas are saved.
 */
package com.soltelix.desafiosplugin;

import com.soltelix.desafiosplugin.arena.ArenaBuilder;
import com.soltelix.desafiosplugin.arena.ArenaManager;
import com.soltelix.desafiosplugin.arena.RegistroBlocos;
import com.soltelix.desafiosplugin.command.DesafioCommand;
import com.soltelix.desafiosplugin.corrida.CorridaManager;
import com.soltelix.desafiosplugin.corrida.Recordes;
import com.soltelix.desafiosplugin.desafio.DesafioManager;
import com.soltelix.desafiosplugin.listener.DesafioListener;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.java.JavaPlugin;

public final class DesafiosPlugin extends JavaPlugin {

    /**
     * Config format this build expects. A config whose "versao-config" is lower, for example 0, is
     * moved to config-v0.yml.bak and replaced by the bundled default.
     */
    private static final int VERSAO_CONFIG = 1;

    private DesafioManager desafioManager;
    private ArenaManager arenaManager;
    private ArenaBuilder arenaBuilder;
    private CorridaManager corridaManager;
    private Recordes recordes;

    @Override
    public void onEnable() {
        saveDefaultConfig();
        // Runs after saveDefaultConfig so config.yml exists to be moved, and before any manager
        // reads settings, so they all see the migrated file.
        migrarConfig();

        desafioManager = new DesafioManager(this);
        desafioManager.carregar();

        arenaManager = new ArenaManager(this);
        arenaManager.carregar();

        arenaBuilder = new ArenaBuilder(this, new RegistroBlocos(getDataFolder().toPath().resolve("blocos"), getLogger()));

        recordes = new Recordes(this);
        recordes.carregar();

        // Records are loaded first because the race manager receives the already populated
        // Recordes instance.
        corridaManager = new CorridaManager(this, recordes);
        corridaManager.ligar();

        getServer().getPluginManager().registerEvents(new DesafioListener(this), this);

        PluginCommand comando = getCommand("desafio");
        // Without the command the plugin disables itself, and Bukkit then calls onDisable, which
        // stops races and saves arenas using the managers already created above.
        if (comando == null) {
            getLogger().severe("Comando 'desafio' nao declarado no plugin.yml. Desabilitando.");
            getServer().getPluginManager().disablePlugin(this);
            return;
        }
        DesafioCommand executor = new DesafioCommand(this);
        comando.setExecutor(executor);
        comando.setTabCompleter(executor);

        getLogger().info("DesafiosPlugin ativo com " + desafioManager.todos().size()
                + " desafio(s) e " + arenaManager.todas().size() + " arena(s).");
    }

    @Override
    public void onDisable() {
        // Null checks cover a disable that happens before onEnable assigned these fields.
        if (corridaManager != null) {
            corridaManager.desligar();
        }
        if (arenaManager != null) {
            arenaManager.salvar();
        }
        getLogger().info("DesafiosPlugin desligado.");
    }

    private void migrarConfig() {
        // A missing key defaults to 1, which equals VERSAO_CONFIG, so a config without the key
        // counts as current and is left alone.
        int versao = getConfig().getInt("versao-config", 1);
        if (versao >= VERSAO_CONFIG) {
            return;
        }

        File atual = new File(getDataFolder(), "config.yml");
        File backup = new File(getDataFolder(), "config-v" + versao + ".yml.bak");
        try {
            // REPLACE_EXISTING overwrites a backup left by an earlier migration from the same
            // version.
            Files.move(atual.toPath(), backup.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            getLogger().severe("Nao consegui arquivar o config.yml antigo: " + e.getMessage()
                    + ". Apague plugins/DesafiosPlugin/config.yml e reinicie.");
            // On failure the old file and its loaded contents stay in use.
            return;
        }

        // config.yml no longer exists, so this writes the bundled default. reloadConfig then makes
        // getConfig return the new contents instead of the cached old ones.
        saveDefaultConfig();
        reloadConfig();
        getLogger().warning("config.yml da versao " + versao + " foi arquivado como " + backup.getName()
                + " e substituido pelo formato " + VERSAO_CONFIG + ".");
    }

    public DesafioManager getDesafioManager() {
        return desafioManager;
    }

    public ArenaManager getArenaManager() {
        return arenaManager;
    }

    public ArenaBuilder getArenaBuilder() {
        return arenaBuilder;
    }

    public CorridaManager getCorridaManager() {
        return corridaManager;
    }

    public Recordes getRecordes() {
        return recordes;
    }
}
