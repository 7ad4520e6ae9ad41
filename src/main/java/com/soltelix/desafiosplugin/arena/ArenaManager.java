/*
 * Keeps every arena in memory, keyed by lowercased id in insertion order, and mirrors that map to
 * arenas.yml in the plugin folder. carregar rebuilds the map from the file, and registrar and
 * esquecer change it and then rewrite the whole file through salvar. planejar turns a challenge
 * and the player's position into an Arena without storing it. motivoParaNaoCaber checks that arena
 * against the world's height limits, and registrar then stores it. Lookups by id or by position
 * read the same map.
 */
package com.soltelix.desafiosplugin.arena;

import com.soltelix.desafiosplugin.DesafiosPlugin;
import com.soltelix.desafiosplugin.desafio.Desafio;
import com.soltelix.desafiosplugin.gerador.Geradores;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * As arenas já construídas e o planejamento das próximas. Persiste em
 * {@code arenas.yml}, dentro da pasta do plugin.
 */
public final class ArenaManager {

    private final DesafiosPlugin plugin;
    private final File arquivo;
    private final Map<String, Arena> porId = new LinkedHashMap<>();

    public ArenaManager(DesafiosPlugin plugin) {
        this.plugin = plugin;
        this.arquivo = new File(plugin.getDataFolder(), "arenas.yml");
    }

    /** Lê o {@code arenas.yml}. */
    public void carregar() {
        // Clearing first makes each call a full reload, so arenas dropped from the file also leave
        // memory. A missing file or missing "arenas" section leaves the map empty.
        porId.clear();
        if (!arquivo.isFile()) return;

        YamlConfiguration yaml = YamlConfiguration.loadConfiguration(arquivo);
        ConfigurationSection raiz = yaml.getConfigurationSection("arenas");
        if (raiz == null) return;

        for (String id : raiz.getKeys(false)) {
            ConfigurationSection secao = raiz.getConfigurationSection(id);
            if (secao == null) continue;

            try {
                List<String> tipos = new ArrayList<>();
                for (String tipo : secao.getStringList("tipos")) {
                    // An unknown generator id is only logged. It is still kept in the arena's
                    // types so the record stays as it was written.
                    if (Geradores.porId(tipo) == null) {
                        // Não derruba a arena: só avisa.
                        plugin.getLogger().warning("Arena '" + id + "' usa o gerador '" + tipo
                                + "', que nao existe mais. Remova e construa de novo.");
                    }
                    tipos.add(tipo);
                }

                // The key and the stored id are both lowercased, so entries differing only in case
                // collapse and the last one read wins. A missing "mundo" becomes an empty string,
                // which UUID.fromString rejects. The catch below then skips that arena.
                porId.put(id.toLowerCase(Locale.ROOT), new Arena(
                        id.toLowerCase(Locale.ROOT),
                        secao.getString("desafio", id),
                        UUID.fromString(secao.getString("mundo", "")),
                        secao.getLong("seed"),
                        secao.getInt("x"), secao.getInt("y"), secao.getInt("z"),
                        secao.getInt("largura"), secao.getInt("altura"), secao.getInt("comprimento"),
                        List.copyOf(tipos)));
            } catch (IllegalArgumentException e) {
                // Um registro quebrado não pode impedir as outras arenas de carregar.
                plugin.getLogger().warning("Arena '" + id + "' esta com o registro quebrado: "
                        + e.getMessage() + ". Ignorada.");
            }
        }

        if (!porId.isEmpty()) {
            plugin.getLogger().info(porId.size() + " arena(s) carregada(s): "
                    + String.join(", ", porId.keySet()));
        }
    }

    // ---- Persistência ---------------------------------------------------

    public void salvar() {
        // A fresh configuration is built each time, so the file holds exactly the current map and
        // removed arenas disappear from it.
        YamlConfiguration yaml = new YamlConfiguration();
        for (Arena a : porId.values()) {
            String base = "arenas." + a.id() + ".";
            yaml.set(base + "desafio", a.desafio());
            yaml.set(base + "mundo", a.mundo().toString());
            yaml.set(base + "seed", a.seed());
            yaml.set(base + "x", a.x0());
            yaml.set(base + "y", a.y0());
            yaml.set(base + "z", a.z0());
            yaml.set(base + "largura", a.largura());
            yaml.set(base + "altura", a.altura());
            yaml.set(base + "comprimento", a.comprimento());
            yaml.set(base + "tipos", a.tipos());
        }
        // Save failures are logged, never thrown. The in-memory map stays valid either way.
        try {
            if (!plugin.getDataFolder().isDirectory()
                    && !plugin.getDataFolder().mkdirs()) {
                throw new IOException("nao consegui criar " + plugin.getDataFolder());
            }
            yaml.save(arquivo);
        } catch (IOException e) {
            // Não lança: só avisa que as arenas podem não sobreviver a um restart.
            plugin.getLogger().severe("Nao consegui salvar arenas.yml: " + e.getMessage()
                    + ". As arenas nao vao sobreviver a um restart.");
        }
    }

    // ---- Planejamento ---------------------------------------------------

    /**
     * Planeja a arena de um desafio, a partir da posição atual do jogador.
     * Não constrói nada.
     *
     * @param seed a seed informada no comando, ou {@code null} para gerar uma.
     */
    public Arena planejar(Desafio desafio, Location origem, Long seed) {
        // Width and length are clamped to a minimum and then forced odd. For example, width 14
        // becomes 15, and length 4 is raised to 11, which is already odd.
        int largura = imparPeloMenos(plugin.getConfig().getInt("arena.largura", 15), 9);
        int altura = Math.max(5, plugin.getConfig().getInt("arena.altura", 8));
        int comprimento = imparPeloMenos(plugin.getConfig().getInt("arena.comprimento", 21), 11);
        int distancia = Math.max(2, plugin.getConfig().getInt("arena.distancia-inicial", 6));

        // The seed actually used, given or random, is stored in the arena together with the types
        // drawn from a Random built on it.
        long sementeReal = (seed != null) ? seed : new Random().nextLong();
        List<String> tipos = Geradores.sortear(
                desafio.etapas(), desafio.dificuldade(), desafio.tipos(), new Random(sementeReal));

        // For example, with width 15 and the player at x 100, x0 is 93, so the player stands seven
        // blocks from that edge. The arena starts distancia blocks ahead along +Z, at the player's
        // block height.
        return new Arena(
                desafio.id(), desafio.id(), origem.getWorld().getUID(), sementeReal,
                origem.getBlockX() - largura / 2, origem.getBlockY(), origem.getBlockZ() + distancia,
                largura, altura, comprimento, tipos);
    }

    /**
     * A arena cabe no mundo?
     *
     * <p>Considera os 6 blocos que ficam abaixo do piso.
     * Número puro: não vê o relevo do terreno em volta.
     *
     * @return {@code null} se couber; senão, o motivo.
     */
    public String motivoParaNaoCaber(Arena arena, World mundo) {
        // yFundo is one block below the pit under the floor, and yTeto is the first block above
        // the arena's height.
        int yFundo = arena.y0() - Arena.PROFUNDIDADE_POCO - 1;
        int yTeto = arena.y0() + arena.altura();

        if (yFundo < mundo.getMinHeight()) {
            return "muito baixo: a arena precisa comecar pelo menos "
                    + (Arena.PROFUNDIDADE_POCO + 1) + " blocos acima do fundo do mundo.";
        }
        // The check uses >= because getMaxHeight is one past the highest block y a world allows.
        if (yTeto >= mundo.getMaxHeight()) {
            return "muito alto: a arena precisa de "
                    + (arena.altura() + 1) + " blocos livres acima de voce, e o teto do mundo esta em "
                    + mundo.getMaxHeight() + ".";
        }
        return null;
    }

    public void registrar(Arena arena) {
        // The arena's id is used as the key unchanged, and every call rewrites the whole file.
        porId.put(arena.id(), arena);
        salvar();
    }

    public void esquecer(String id) {
        // Forgetting an id that is not present still rewrites the file.
        porId.remove(id.toLowerCase(Locale.ROOT));
        salvar();
    }

    public Arena porId(String id) {
        return (id == null) ? null : porId.get(id.toLowerCase(Locale.ROOT));
    }

    public Collection<Arena> todas() {
        // This returns the map's live values view, not a copy.
        return porId.values();
    }

    /** A arena em que este local está, ou {@code null}. */
    public Arena em(Location loc) {
        // If arenas overlap, the first one registered that contains the location is returned.
        for (Arena a : porId.values()) {
            if (a.contem(loc)) return a;
        }
        return null;
    }

    private static int imparPeloMenos(int valor, int minimo) {
        int ajustado = Math.max(minimo, valor);
        return (ajustado % 2 == 0) ? ajustado + 1 : ajustado;
    }
}
