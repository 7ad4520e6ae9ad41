/*
 * Tests how DesafioManager loads challenges from config.yml when the administrator's values are
 * wrong. It starts a server with a bad config and checks the values after correction and the
 * warnings logged for each fix. A second server, whose config has no desafios section, checks the
 * warning for an empty list.
 */
package com.soltelix.desafiosplugin.desafio;

import static org.junit.jupiter.api.Assertions.*;

import com.soltelix.desafiosplugin.ServidorTeste;
import com.soltelix.desafiosplugin.gerador.Dificuldade;

import java.io.File;
import java.util.List;

import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DesafioManagerTest {

    @TempDir
    File pasta;

    @Test
    void carregarCorrigeOQueOAdministradorDigitou() throws Exception {
        // Out-of-range stage counts, unknown difficulty names, a negative time limit, an unknown
        // generator, padded and capitalised type names, and bad item entries.
        ServidorTeste t = ServidorTeste.iniciar(pasta, """
                desafios:
                  Longo:
                    etapas: 25
                    dificuldade: extrema
                    tempo-limite: -5
                    tipos: [lava, voo, " Gelo "]
                    premio:
                      itens:
                        - material: PEDRA_MAGICA
                        - material: diamond
                          quantidade: 100
                          nome: Brilho
                        - material: EMERALD
                  curto:
                    etapas: 0
                    dificuldade: insano
                """);
        DesafioManager dm = t.plugin.getDesafioManager();
        // The lookup ignores case, and the stored id is lower case.
        Desafio longo = dm.porId("LONGO");
        // 25 stages becomes 20, the unknown difficulty becomes NORMAL, -5 becomes 0, "voo" is
        // dropped and " Gelo " is trimmed and lower-cased. The name falls back to the id.
        assertEquals(new Desafio("longo", "longo", Dificuldade.NORMAL, 20, 0, List.of("lava", "gelo"), longo.premio()),
                longo);
        List<ItemStack> itens = longo.premio().itens();
        assertEquals(List.of(Material.DIAMOND, Material.EMERALD), itens.stream().map(ItemStack::getType).toList());
        // 100 diamonds are capped at 64, and an entry with no quantity gives 1.
        assertEquals(List.of(64, 1), itens.stream().map(ItemStack::getAmount).toList());
        assertEquals("Brilho", PlainTextComponentSerializer.plainText().serialize(itens.get(0).getItemMeta().displayName()));
        assertNull(itens.get(1).getItemMeta().displayName());

        // Zero stages becomes 1, a missing tipos gives an empty list, and no premio gives the
        // shared empty prize.
        Desafio curto = dm.porId("curto");
        assertEquals(1, curto.etapas());
        assertEquals(Dificuldade.INSANO, curto.dificuldade());
        assertEquals(List.of(), curto.tipos());
        assertSame(Premio.VAZIO, curto.premio());
        for (String aviso : List.of("Desafio 'longo': etapas fora de 1..20, ajustado para 20.",
                "Desafio 'curto': etapas fora de 1..20, ajustado para 1.",
                "Desafio 'longo': gerador desconhecido 'voo'.",
                "Premio de 'longo': item desconhecido 'PEDRA_MAGICA'. Ignorado.")) {
            assertTrue(t.saida().contains("[WARNING] [DesafiosPlugin] " + aviso), aviso + " em:\n" + t.saida());
        }
        // Only the unknown generator is warned about, never the padded name.
        assertFalse(t.saida().contains("'Gelo'") || t.saida().contains("' Gelo '"));

        // A config with no desafios section loads with a warning and no challenges.
        ServidorTeste vazio = ServidorTeste.iniciar(new File(pasta, "b"), "arena:\n  largura: 15\n");
        assertTrue(vazio.saida().contains("[WARNING] [DesafiosPlugin] Nenhum desafio no config.yml"));
        assertTrue(vazio.plugin.getDesafioManager().todos().isEmpty());
    }
}
