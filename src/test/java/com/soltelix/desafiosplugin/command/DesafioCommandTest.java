/*
 * Drives /desafio through the server as an op, a plain player and the console, asserting on the
 * chat lines each receives, the blocks in the world and the plug-in's data files. Each test starts
 * a fresh server in a temporary folder whose bundled config holds four desafios. Arena building
 * and removal run over ticks, so tests either tick the server themselves or use
 * ServidorTeste.criar, which ticks until the arena is registered.
 */
package com.soltelix.desafiosplugin.command;

import static org.bukkit.Material.*;
import static org.junit.jupiter.api.Assertions.*;

import com.soltelix.desafiosplugin.ServidorTeste;
import com.soltelix.desafiosplugin.arena.Arena;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.command.CommandSender;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import servidor.Jogador;

class DesafioCommandTest {

    @TempDir
    File pasta;
    ServidorTeste t;
    Jogador admin, ana;

    @BeforeEach
    void iniciar() throws Exception {
        t = ServidorTeste.iniciar(pasta);
        admin = t.jogador("Admin", true);
        ana = t.jogador("Ana", false);
    }

    private void cmd(CommandSender quem, String... linhas) {
        // Each line gets the prefix "desafio " and is dispatched in turn, so a single call can
        // chain several subcommands.
        for (String linha : linhas) t.servidor.dispatchCommand(quem, "desafio " + linha);
    }

    private CommandSender console() {
        return t.servidor.getConsoleSender();
    }

    private void tem(String... linhas) {
        // Looks for substrings in everything printed since the start or the last limpar, so lines
        // from earlier steps still count.
        for (String linha : linhas) assertTrue(t.saida().contains(linha), linha + " em:\n" + t.saida());
    }

    private Material tipo(int x, int y, int z) {
        return t.servidor.mundo().getBlockAt(x, y, z).getType();
    }

    private String dado(int x, int y, int z) {
        return t.servidor.mundo().getBlockAt(x, y, z).getBlockData().getAsString();
    }

    /** The sign's lines, then "encerada" if waxed. */
    private List<String> placa(int x, int y, int z) {
        List<String> linhas = new ArrayList<>();
        for (Component c : t.servidor.mundo().texto(x, y, z)) {
            linhas.add(PlainTextComponentSerializer.plainText().serialize(c));
        }
        if (t.servidor.mundo().encerada(x, y, z)) linhas.add("encerada");
        return linhas;
    }

    /**
     * Scans the arena's full width from yMin to the top over the room's z range, and returns on
     * the first block of material m.
     */
    private boolean salaTem(Arena a, int sala, Material m, int yMin) {
        for (int x = a.x0(); x < a.x0() + a.largura(); x++)
            for (int y = yMin; y < a.y0() + a.altura(); y++)
                for (int z = a.zInicio(sala); z <= a.zFim(sala); z++)
                    if (tipo(x, y, z) == m) return true;
        return false;
    }

    private String arenas() throws Exception {
        return Files.readString(t.dados("arenas.yml").toPath());
    }

    private Arena arena() {
        return t.plugin.getArenaManager().porId("iniciante");
    }

    @Test
    void criarConstroiAArenaAoTickar() throws Exception {
        // After one tick the plate is still air and no arena is registered; both appear only once
        // building has finished.
        cmd(admin, "criar iniciante 3");
        t.servidor.tick(1);
        assertEquals(AIR, tipo(0, 64, 3));
        assertNull(arena());
        t.servidor.tick(40);
        Arena a = arena();
        assertEquals(List.of("portas", "labirinto", "parkour"), a.tipos());
        tem("[Admin] Construindo 'iniciante': ", " blocos, 3 etapas.",
                "[Admin] Arena 'iniciante' pronta. Entre com /desafio entrar iniciante.");

        assertEquals("minecraft:stone_pressure_plate", dado(0, 64, 3));
        assertEquals("minecraft:polished_blackstone_button[face=wall,facing=north]", dado(1, 65, 4));
        assertEquals("minecraft:oak_wall_sign[facing=north]", dado(-1, 65, 4));
        // The desafio name "Primeiros Passos" is cut with an ellipsis to fit the sign line.
        assertEquals(List.of("Primeiros Pass\u2026", "Facil", "Pise na placa", "ou use o botao", "encerada"),
                placa(-1, 65, 4));
        assertEquals("minecraft:oak_wall_sign[facing=south]", dado(-2, 65, 6));
        assertEquals(List.of("Primeiros Pass\u2026", "Facil", "3 etapas", "sem limite", "encerada"),
                placa(-2, 65, 6));
        assertEquals(YELLOW_CONCRETE, tipo(0, 63, 25));
        assertEquals(BEACON, tipo(0, 64, 104));
        assertEquals(GOLD_BLOCK, tipo(1, 63, 105));
        assertEquals(STONE_BRICKS, tipo(0, 64, 115));
        // each room bears its generator's mark: deepslate walls, maze walls above the floor, water in the pit
        Map<String, Material> marca = Map.of("portas", POLISHED_DEEPSLATE, "labirinto", STONE_BRICKS,
                "parkour", WATER);
        for (int i = 1; i <= 3; i++) {
            String g = a.tipoDaSala(i);
            // Labirinto rooms are searched only from y 64 upward, keeping the search above the
            // floor; the other rooms are searched from y 58.
            assertTrue(salaTem(a, i, marca.get(g), g.equals("labirinto") ? 64 : 58), "sala " + i);
        }
        assertTrue(t.dados("blocos/iniciante.bin.gz").isFile());
        assertTrue(arenas().contains("iniciante:") && arenas().contains("seed: 3"), arenas());

        ServidorTeste outro = ServidorTeste.iniciar(new File(pasta, "outro"));
        // A server in another folder given the same seed yields the same room order.
        assertEquals(a.tipos(), outro.criar("iniciante", 3L).tipos());
    }

    @Test
    void criarRecusaPedidosInvalidos() {
        // None of these invalid requests may build an arena, even after 40 ticks.
        cmd(admin, "criar nada", "criar iniciante 1.5", "criar");
        // Standing at y -58 is too low for the arena to fit, and y 312 is too high.
        admin.teleport(new Location(t.servidor.mundo(), 0.5, -58, 0.5));
        cmd(admin, "criar iniciante 3");
        admin.teleport(new Location(t.servidor.mundo(), 0.5, 312, 0.5));
        cmd(admin, "criar iniciante 3");
        // The console and a player without desafios.criar are refused before any desafio lookup.
        cmd(console(), "criar iniciante");
        cmd(ana, "criar iniciante");
        t.servidor.tick(40);
        assertNull(arena());
        tem("[Admin] Desafio 'nada' nao existe. Veja /desafio lista.",
                "[Admin] Seed invalida: '1.5'. Use um numero inteiro.",
                "[Admin] Uso: /desafio criar <desafio> [seed]",
                "[Admin] A arena nao cabe aqui: muito baixo: a arena precisa comecar pelo menos 7 blocos acima",
                "[Admin] A arena nao cabe aqui: muito alto",
                "[console] Apenas jogadores podem usar /desafio criar.",
                "[Ana] Sem permissao para usar /desafio criar.");

        admin.teleport(new Location(t.servidor.mundo(), 0.5, 64, 0.5));
        t.criar("iniciante", 3L);
        // The same desafio with another seed still collides on the arena id.
        cmd(admin, "criar iniciante 4");
        tem("[Admin] A arena 'iniciante' ja existe. Remova antes com /desafio remover iniciante.");
    }

    @Test
    void removerDevolveOsBlocosTambemDepoisDeReiniciar() throws Exception {
        t.criar("iniciante", 3L);
        // Arena walls stand at both heights. After removal, y 64 must be air and y 57 the world's
        // stone again, so removal puts back the saved blocks rather than clearing everything.
        assertEquals(STONE_BRICKS, tipo(-8, 64, 10));
        assertEquals(STONE_BRICKS, tipo(-8, 57, 10));
        cmd(ana, "entrar iniciante");
        // Removing the arena Ana is running ends her corrida at once, before any tick.
        cmd(admin, "remover iniciante");
        tem("[Ana] O servidor encerrou a sua corrida.");
        assertFalse(t.plugin.getCorridaManager().correndo(ana));
        t.servidor.tick(40);
        tem("[Admin] Arena 'iniciante' removida: ");
        assertEquals(AIR, tipo(0, 64, 3));
        assertEquals(AIR, tipo(-8, 64, 10));
        assertEquals(STONE, tipo(-8, 57, 10));
        assertFalse(t.dados("blocos/iniciante.bin.gz").exists());
        assertFalse(arenas().contains("iniciante"));
        assertNull(arena());
        cmd(admin, "remover nada");
        tem("[Admin] Arena 'nada' nao existe.");

        t.criar("iniciante", 3L);
        // iniciar re-runs the setup in the same folder. After the stop and restart, the record
        // saved in blocos/ is what removal restores from.
        t.servidor.parar();
        iniciar();
        // the new world is flat again: one arena block put back for the saved record to restore
        t.servidor.mundo().getBlockAt(0, 64, 3).setType(STONE_PRESSURE_PLATE, false);
        cmd(admin, "remover iniciante");
        t.servidor.tick(40);
        assertEquals(AIR, tipo(0, 64, 3));
        assertFalse(t.dados("blocos/iniciante.bin.gz").exists());
        assertFalse(arenas().contains("iniciante"));
    }

    @Test
    void entrarESairControlamACorrida() {
        Jogador bia = t.jogador("Bia", false);
        // These error cases all run before any arena exists.
        cmd(ana, "entrar iniciante", "entrar nada", "entrar", "sair");
        cmd(console(), "entrar iniciante");
        tem("[Ana] O desafio 'iniciante' ainda nao tem arena construida.",
                "[Ana] Desafio 'nada' nao existe. Veja /desafio lista.",
                "[Ana] Uso: /desafio entrar <desafio>",
                "[Ana] Voce nao esta em nenhum desafio.",
                "[console] Apenas jogadores podem usar /desafio entrar.");

        t.criar("iniciante", 3L);
        cmd(ana, "entrar iniciante");
        Location l = ana.getLocation();
        // Entering places Ana at x 0.5, y 64, z 7.5.
        assertEquals(List.of(0.5, 64.0, 7.5), List.of(l.getX(), l.getY(), l.getZ()));
        assertEquals(GameMode.ADVENTURE, ana.getGameMode());
        // Ana cannot enter twice, and Bia is refused while Ana runs and stays at z 0.5.
        cmd(ana, "entrar iniciante");
        cmd(bia, "entrar iniciante");
        tem("[Ana] Voce ja esta num desafio. Use /desafio sair para abandonar.",
                "[Bia] Ana esta correndo essa arena agora. Espere terminar.");
        assertFalse(t.plugin.getCorridaManager().correndo(bia));
        assertEquals(0.5, bia.getLocation().getZ());

        cmd(ana, "sair");
        tem("[Ana] Voce abandonou Primeiros Passos.");
        assertEquals(0.5, ana.getLocation().getZ());
        assertEquals(GameMode.SURVIVAL, ana.getGameMode());
        // With desafios.use denied, entrar is stopped by the permission check.
        bia.permissao("desafios.use", false);
        cmd(bia, "entrar iniciante");
        tem("[Bia] Sem permissao para usar /desafio entrar.");
    }

    @Test
    void rankingOrdenaOsTemposEListaMostraOsDesafios() {
        cmd(ana, "ranking iniciante", "ranking nada");
        tem("[Ana] Ninguem venceu Primeiros Passos ainda.", "[Ana] Desafio 'nada' nao existe.");

        t.criar("iniciante", 3L);
        // Bia's record is inserted directly: 90000 ms with 2 falls.
        t.plugin.getRecordes().registrar("iniciante", UUID.randomUUID(), "Bia", 90_000, 2);
        cmd(ana, "entrar iniciante");
        // Teleporting to z 100.5 and ticking ends Ana's run, and her time then ranks first.
        ana.teleport(new Location(t.servidor.mundo(), 0.5, 64, 100.5));
        t.servidor.tick(2);
        assertFalse(t.plugin.getCorridaManager().correndo(ana));
        t.limpar();
        cmd(ana, "ranking iniciante");
        // Ana's near-zero time sorts above Bia's 01:30.0; the regex accepts any tenths digit.
        assertTrue(t.saida().matches("\\[Ana] Ranking de Primeiros Passos:\\R"
                + "\\[Ana] 1\\. Ana - 00:00\\.\\d, 0 queda\\(s\\)\\R\\[Ana] 2\\. Bia - 01:30\\.0, 2 queda\\(s\\)\\R"),
                t.saida());

        t.limpar();
        cmd(ana, "lista");
        // lista follows the config's order and shows a time limit only where one is set, such as
        // relogio's 300s.
        assertEquals(String.join(System.lineSeparator(), "[Ana] Desafios:",
                "[Ana] Primeiros Passos (iniciante) Facil - 3 etapas, sem limite, arena pronta",
                "[Ana] Fogo e Gelo (elementos) Normal - 4 etapas, sem limite, sem arena",
                "[Ana] Contra o Relogio (relogio) Dificil - 5 etapas, 300s, sem arena",
                "[Ana] Pesadelo (pesadelo) Insano - 7 etapas, sem limite, sem arena", ""), t.saida());
    }

    @Test
    void recarregarReleOConfig() throws Exception {
        Path config = t.dados("config.yml").toPath();
        String texto = Files.readString(config);
        // Cuts config.yml just before the pesadelo entry, leaving three desafios.
        Files.writeString(config, texto.substring(0, texto.indexOf("  pesadelo:")));
        cmd(ana, "recarregar");
        // Ana lacks desafios.criar, so nothing is reloaded and pesadelo is still loaded.
        tem("[Ana] Sem permissao para usar /desafio recarregar.");
        assertNotNull(t.plugin.getDesafioManager().porId("pesadelo"));
        cmd(admin, "recarregar");
        tem("[Admin] Recarregado: 3 desafio(s) e 0 arena(s).");
        assertNull(t.plugin.getDesafioManager().porId("pesadelo"));

        // A config holding only the version key yields no desafios, and lista reports that.
        Files.writeString(config, "versao-config: 1\n");
        cmd(console(), "recarregar", "lista");
        tem("[console] Recarregado: 0 desafio(s)", "[console] Nenhum desafio no config.yml.");
    }

    @Test
    void usoECompletarSoOferecemOPermitido() {
        // An empty subcommand prints the usage listing with only the lines Ana may use.
        cmd(ana, "");
        tem(String.join(System.lineSeparator(), "[Ana] Comandos de desafio:",
                "[Ana] /desafio entrar <desafio> - entra na arena"), "[Ana] /desafio lista - lista os desafios");
        assertFalse(t.saida().matches("(?s).*\\[Ana] /desafio (criar|remover|recarregar).*"));
        // An unknown word also prints the usage listing, here including the op-only lines.
        cmd(admin, "xyz");
        tem("[Admin] /desafio criar <desafio> [seed] - constroi a arena de um desafio a sua frente",
                "[Admin] /desafio recarregar - rele o config.yml e o arenas.yml");

        assertEquals(List.of("entrar", "sair", "criar", "remover", "ranking", "lista", "recarregar"),
                t.servidor.completar(admin, "desafio "));
        assertEquals(List.of("entrar", "sair", "ranking", "lista"), t.servidor.completar(ana, "desafio "));
        // The prefix match ignores case, and the options keep their SUBS order.
        assertEquals(List.of("remover", "ranking", "recarregar"), t.servidor.completar(admin, "desafio R"));
        assertEquals(List.of("iniciante", "elementos", "relogio", "pesadelo"),
                t.servidor.completar(admin, "desafio criar "));
        assertEquals(List.of("elementos"), t.servidor.completar(ana, "desafio entrar E"));
        // Nothing is suggested after a subcommand the sender may not use, nor for remover while no
        // arena exists.
        assertEquals(List.of(), t.servidor.completar(ana, "desafio criar "));
        assertEquals(List.of(), t.servidor.completar(admin, "desafio remover "));
        t.criar("iniciante", 3L);
        assertEquals(List.of("iniciante"), t.servidor.completar(admin, "desafio remover i"));
        // A trailing space starts a third word, which gets no suggestions.
        assertEquals(List.of(), t.servidor.completar(admin, "desafio remover iniciante "));
    }
}
