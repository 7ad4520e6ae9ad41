/*
 * Integration tests for a full run through a generated arena: entering with the command, moving
 * through rooms, falling, leaving, winning, the prize, the record file and the announcements. Each
 * test starts its own ServidorTeste in the temporary folder and builds an arena from a fixed seed.
 * It then moves the player with ir or sala, runs server ticks so the plug-in can react, and checks
 * the captured output, the world and the CorridaManager state.
 */
package com.soltelix.desafiosplugin.corrida;

import static org.junit.jupiter.api.Assertions.*;

import com.soltelix.desafiosplugin.ServidorTeste;
import com.soltelix.desafiosplugin.arena.Arena;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Arrow;
import org.bukkit.entity.Entity;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import servidor.Criatura;
import servidor.Jogador;

class CorridaTest {

    /**
     * One one-stage challenge with every prize kind (message, xp, a named item, a console
     * command), so that entering and reaching checkpoint 2 wins it.
     */
    private static final String CONFIG = """
            desafios:
              curto:
                nome: Curto
                etapas: 1
                tipos: [labirinto]
                premio:
                  mensagem: Parabens!
                  xp: 9
                  itens:
                    - material: DIAMOND
                      quantidade: 2
                      nome: Joia
                  comandos: ["say %jogador% venceu"]
            """;

    @TempDir
    File pasta;
    ServidorTeste t;

    /**
     * Moves the player to an exact point and runs two ticks, so that movement checks run before
     * the caller's assertions.
     */
    private void ir(Jogador j, double x, double y, double z) {
        j.teleport(new Location(t.servidor.mundo(), x, y, z));
        t.servidor.tick(2);
    }

    /**
     * Teleports the player onto room i's checkpoint as the arena reports it, which is how the
     * tests enter a room or, past the last one, the exit.
     */
    private void sala(Jogador j, Arena a, int i) {
        j.teleport(a.checkpoint(t.servidor.mundo(), i));
        t.servidor.tick(2);
    }

    /**
     * Coordinates only, because Location equality would also compare yaw, pitch and world.
     */
    static List<Double> xyz(Location l) {
        return List.of(l.getX(), l.getY(), l.getZ());
    }

    /**
     * Every entity within 999 blocks of the origin, which in these small worlds is all of them.
     */
    private List<Entity> entidades() {
        return t.servidor.mundo().getNearbyEntities(new Location(t.servidor.mundo(), 0, 64, 0), 999, 999, 999);
    }

    /**
     * The block one step before room i's start on the centre line at floor height, where the
     * room's gate stands.
     */
    private Material porta(Arena a, int i) {
        return t.servidor.mundo().getBlockAt(a.centroX(), a.y0(), a.zInicio(i) - 1).getType();
    }

    @Test
    void salasAvancamComGeradoresQuedaESaida() throws Exception {
        t = ServidorTeste.iniciar(pasta);
        // seed 18: dardos, mobs, parkour, lava, parkour
        Arena a = t.criar("relogio", 18L);
        Jogador ana = t.jogador("Ana", false);
        t.comando(ana, "desafio entrar relogio");
        CorridaManager cm = t.plugin.getCorridaManager();

        sala(ana, a, 1);
        assertTrue(t.saida().contains("[Ana] Etapa 1/5 — Corredor dos Dardos"));
        t.servidor.tick(40);
        assertTrue(entidades().stream().anyMatch(e -> e instanceof Arrow));

        sala(ana, a, 2);
        assertTrue(t.saida().contains("[Ana] Etapa 2/5 — Sala dos Guardioes"));
        assertFalse(entidades().stream().anyMatch(e -> e instanceof Arrow));
        List<Criatura> guardioes = entidades().stream()
                .filter(e -> e instanceof Criatura).map(e -> (Criatura) e).toList();
        assertFalse(guardioes.isEmpty());
        assertTrue(guardioes.stream().allMatch(g -> "Guardiao".equals(g.nome())));
        // The gate to room 3 stays iron bars while any guardian lives, including after 20 more
        // ticks.
        assertEquals(Material.IRON_BARS, porta(a, 3));
        t.servidor.tick(20);
        assertEquals(Material.IRON_BARS, porta(a, 3));
        guardioes.forEach(g -> g.setHealth(0));
        t.servidor.tick(20);
        assertEquals(Material.AIR, porta(a, 3));
        assertTrue(t.saida().contains("[Ana] A grade abriu."));

        // A point at y 58 inside room 2 counts as a fall: Ana is put back on checkpoint 2, one
        // death is added and the room index stays 2.
        ir(ana, 0.5, 58, 60.5);
        assertEquals(xyz(a.checkpoint(t.servidor.mundo(), 2)), xyz(ana.getLocation()));
        assertEquals(1, cm.de(ana).mortes());
        assertEquals(2, cm.de(ana).sala());

        // A point at negative z lies outside the arena, so the run ends.
        ir(ana, 0.5, 64, -20);
        assertFalse(cm.correndo(ana));
        assertTrue(t.saida().contains("[Ana] Voce saiu da arena"));
    }

    @Test
    void vitoriaGravaRecordePremiaEAnuncia() throws Exception {
        t = ServidorTeste.iniciar(pasta, CONFIG);
        Arena a = t.criar("curto", 1L);
        Jogador ana = t.jogador("Ana", false);
        Location inicio = new Location(t.servidor.mundo(), 5.5, 64, -3.5);
        ana.teleport(inicio);
        t.comando(ana, "desafio entrar curto");
        // A fall in the first room, which is why the record below stores one death.
        ir(ana, 0.5, 58, 12.5);
        sala(ana, a, 1);
        sala(ana, a, 2);

        assertFalse(t.plugin.getCorridaManager().correndo(ana));
        String base = "recordes.curto." + ana.getUniqueId();
        YamlConfiguration yaml = YamlConfiguration.loadConfiguration(t.dados("recordes.yml"));
        assertEquals("Ana", yaml.getString(base + ".nome"));
        assertEquals(1, yaml.getInt(base + ".mortes"));
        long tempo = yaml.getLong(base + ".tempo", -1);
        assertTrue(tempo >= 0);
        assertTrue(t.saida().contains("[Ana] Parabens!"));
        assertEquals(9, ana.experiencia());
        assertTrue(Arrays.stream(ana.getInventory().getContents()).anyMatch(i -> i != null
                && i.getType() == Material.DIAMOND && i.getAmount() == 2
                && "Joia".equals(PlainTextComponentSerializer.plainText().serialize(i.getItemMeta().displayName()))));
        assertTrue(t.saida().contains("[console] Comando desconhecido: say Ana venceu"));
        // After the win the player is sent back to where she stood before entering.
        assertEquals(xyz(inicio), xyz(ana.getLocation()));
        assertTrue(t.saida().contains("[anuncio] Ana venceu Curto em "));
        assertTrue(t.saida().contains("[Ana] Novo recorde seu. Posicao 1 no ranking."));

        // The second run checks the paths taken when the run does not beat the record and
        // announcing is turned off.
        t.plugin.getConfig().set("corrida.anunciar-vitoria", false);
        t.comando(ana, "desafio entrar curto");
        // The loop ticks until more wall-clock time than the stored record has passed, so the
        // second run is strictly slower.
        long depois = System.currentTimeMillis();
        while (System.currentTimeMillis() <= depois + tempo) {
            t.servidor.tick(1);
        }
        // Clears the captured output so the assertions below only see the second run.
        t.limpar();
        sala(ana, a, 1);
        sala(ana, a, 2);
        assertTrue(t.saida().contains("[Ana] Curto — "));
        assertFalse(t.saida().contains("Novo recorde"));
        assertFalse(t.saida().contains("[anuncio]"));
        // The ranking still holds the first run's time, because a slower run never replaces it.
        assertEquals(tempo, t.plugin.getRecordes().ranking("curto", 1).get(0).tempoMs());
    }
}
