package com.soltelix.desafiosplugin.corrida;

import com.soltelix.desafiosplugin.DesafiosPlugin;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * O histórico de tempos dos jogadores.
 *
 * <p>Guarda o melhor tempo de cada jogador por desafio, e o ranking de um desafio
 * sai de consultar essa tabela. Fica em {@code recordes.yml}, à parte do
 * {@code config.yml}.</p>
 */
public final class Recordes {

    private final DesafiosPlugin plugin;
    private final File arquivo;
    private YamlConfiguration yaml;

    /** Um tempo: quem, com que nome, em quanto tempo e com quantas quedas. */
    public record Marca(UUID jogador, String nome, long tempoMs, int mortes) {
    }

    public Recordes(DesafiosPlugin plugin) {
        this.plugin = plugin;
        this.arquivo = new File(plugin.getDataFolder(), "recordes.yml");
    }

    /** Lê a tabela do disco. */
    public void carregar() {
        // A missing file yields an empty table. registrar and ranking read yaml, so this must run
        // before them.
        yaml = arquivo.isFile() ? YamlConfiguration.loadConfiguration(arquivo) : new YamlConfiguration();
    }

    /**
     * Registra um tempo e diz se é o novo recorde do jogador naquele desafio.
     */
    public boolean registrar(String desafio, UUID jogador, String nome, long tempoMs, int mortes) {
        // The challenge id is lowercased here and in ranking so that both use the same key. The
        // player's UUID is the key that ranking parses back.
        String base = "recordes." + desafio.toLowerCase(Locale.ROOT) + "." + jogador;
        // With no previous time the default is Long.MAX_VALUE, so the first run is always a
        // record. Tying the previous time is not a record.
        long anterior = yaml.getLong(base + ".tempo", Long.MAX_VALUE);
        if (tempoMs >= anterior) return false;

        yaml.set(base + ".nome", nome);
        yaml.set(base + ".tempo", tempoMs);
        yaml.set(base + ".mortes", mortes);
        yaml.set(base + ".quando", System.currentTimeMillis());
        // The whole file is written on every new record.
        salvar();
        return true;
    }

    /** Os {@code limite} melhores tempos de um desafio, do mais rápido para o mais lento. */
    public List<Marca> ranking(String desafio, int limite) {
        List<Marca> marcas = new ArrayList<>();
        ConfigurationSection secao = yaml.getConfigurationSection("recordes." + desafio.toLowerCase(Locale.ROOT));
        if (secao == null) return marcas;

        for (String chave : secao.getKeys(false)) {
            try {
                marcas.add(new Marca(
                        UUID.fromString(chave),
                        secao.getString(chave + ".nome", "?"),
                        secao.getLong(chave + ".tempo"),
                        secao.getInt(chave + ".mortes")
                ));
            } catch (IllegalArgumentException e) {
                plugin.getLogger().warning("Recorde com chave invalida em '" + desafio + "': " + chave);
            }
        }
        // Only time is compared, so ties keep their key order and falls are ignored.
        marcas.sort(Comparator.comparingLong(Marca::tempoMs));
        return marcas.size() <= limite ? marcas : marcas.subList(0, limite);
    }

    /** A colocação de um jogador num desafio, ou 0 se ainda não correu. */
    public int posicao(String desafio, UUID jogador) {
        // Builds the full ranking on every call. The position is 1-based.
        List<Marca> todas = ranking(desafio, Integer.MAX_VALUE);
        for (int i = 0; i < todas.size(); i++) {
            if (todas.get(i).jogador().equals(jogador)) return i + 1;
        }
        return 0;
    }

    private void salvar() {
        try {
            if (!plugin.getDataFolder().isDirectory() && !plugin.getDataFolder().mkdirs()) {
                throw new IOException("nao consegui criar " + plugin.getDataFolder());
            }
            yaml.save(arquivo);
        } catch (IOException e) {
            // A save failure is only logged. The record stays in memory, and registrar has already
            // decided to return true.
            plugin.getLogger().severe("Nao consegui salvar recordes.yml: " + e.getMessage());
        }
    }
}
