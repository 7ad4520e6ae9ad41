package com.soltelix.desafiosplugin.desafio;

import com.soltelix.desafiosplugin.DesafiosPlugin;
import com.soltelix.desafiosplugin.gerador.Dificuldade;
import com.soltelix.desafiosplugin.gerador.Geradores;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.format.TextDecoration;

import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Carrega os <b>tipos de desafio</b> do config.yml, validando o que o
 * administrador digitou e convertendo a secao de premio numa lista de
 * {@link ItemStack} (uma vez so, no load).
 */
public final class DesafioManager {

    /** Teto de etapas por desafio. */
    private static final int MAXIMO_ETAPAS = 20;

    private final DesafiosPlugin plugin;
    private final Map<String, Desafio> porId = new LinkedHashMap<>();

    public DesafioManager(DesafiosPlugin plugin) {
        this.plugin = plugin;
    }

    public void carregar() {
        porId.clear();
        ConfigurationSection raiz = plugin.getConfig().getConfigurationSection("desafios");
        if (raiz == null) {
            plugin.getLogger().warning("Nenhum desafio no config.yml: a secao 'desafios' sumiu.");
            return;
        }

        for (String id : raiz.getKeys(false)) {
            ConfigurationSection secao = raiz.getConfigurationSection(id);
            if (secao == null) continue;
            String chave = id.toLowerCase(Locale.ROOT);

            Dificuldade dificuldade = Dificuldade.porNome(secao.getString("dificuldade"), Dificuldade.NORMAL);
            // A missing key defaults to 4; for example, 30 becomes 20 and 0 becomes 1.
            int etapas = Math.clamp(secao.getInt("etapas", 4), 1, MAXIMO_ETAPAS);
            // Re-reads the raw value so the warning fires only when clamping actually changed it.
            if (etapas != secao.getInt("etapas", 4)) {
                plugin.getLogger().warning("Desafio '" + chave + "': etapas fora de 1.." + MAXIMO_ETAPAS
                        + ", ajustado para " + etapas + ".");
            }

            // Tipos desconhecidos sao avisados e ignorados.
            List<String> tipos = new ArrayList<>();
            for (String tipo : secao.getStringList("tipos")) {
                // Trimmed and lowercased before lookup, so " Dardos " matches "dardos", while the
                // warning still shows the text as typed.
                String limpo = tipo.toLowerCase(Locale.ROOT).trim();
                if (Geradores.porId(limpo) == null) {
                    plugin.getLogger().warning("Desafio '" + chave + "': gerador desconhecido '"
                            + tipo + "'. Conhecidos: " + String.join(", ", Geradores.ids()));
                    continue;
                }
                tipos.add(limpo);
            }

            // A negative tempo-limite becomes 0, which Desafio treats as no time limit; the
            // display name falls back to the key.
            porId.put(chave, new Desafio(
                    chave,
                    secao.getString("nome", chave),
                    dificuldade,
                    etapas,
                    Math.max(0, secao.getInt("tempo-limite", 0)),
                    List.copyOf(tipos),
                    lerPremio(chave, secao.getConfigurationSection("premio"))));
        }
    }

    private Premio lerPremio(String desafio, ConfigurationSection secao) {
        // A challenge without a premio section shares the single empty prize.
        if (secao == null) return Premio.VAZIO;

        List<ItemStack> itens = new ArrayList<>();
        for (Map<?, ?> bruto : secao.getMapList("itens")) {
            Object nomeMaterial = bruto.get("material");
            // Entries with no material are skipped silently, unlike unknown materials, which are
            // logged.
            if (nomeMaterial == null) continue;
            Material material = Material.matchMaterial(nomeMaterial.toString());
            if (material == null || !material.isItem()) {
                plugin.getLogger().warning("Premio de '" + desafio + "': item desconhecido '"
                        + nomeMaterial + "'. Ignorado.");
                continue;
            }
            // A non-numeric quantity such as the string "5" falls back to 1, and the clamp turns
            // 100 into 64.
            int quantidade = bruto.get("quantidade") instanceof Number n ? n.intValue() : 1;
            ItemStack item = new ItemStack(material, Math.clamp(quantidade, 1, 64));
            // Nome customizado vai no proprio item.
            if (bruto.get("nome") != null) {
                ItemMeta meta = item.getItemMeta();
                // Italic is switched off because the client renders custom item names in italics
                // by default.
                meta.displayName(Component.text(bruto.get("nome").toString(), NamedTextColor.GOLD)
                        .decoration(TextDecoration.ITALIC, false));
                item.setItemMeta(meta);
            }
            itens.add(item);
        }

        // A negative xp becomes 0, and a missing mensagem becomes an empty string.
        return new Premio(
                secao.getString("mensagem", ""),
                Math.max(0, secao.getInt("xp", 0)),
                List.copyOf(itens),
                List.copyOf(secao.getStringList("comandos")));
    }

    public Desafio porId(String id) {
        // Lookup is case-insensitive because the keys were lowercased on load; a null id yields
        // null.
        return id == null ? null : porId.get(id.toLowerCase(Locale.ROOT));
    }

    public Collection<Desafio> todos() {
        return porId.values();
    }

    public List<String> ids() {
        // Returns a copy in config order, so callers cannot change the map.
        return List.copyOf(porId.keySet());
    }
}
