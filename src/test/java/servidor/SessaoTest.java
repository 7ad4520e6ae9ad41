/*
 * Runs a whole scripted console session through Principal.rodar and checks its text output and the
 * files it leaves. The script makes the first player an operator, creates an arena, steps on its
 * plate and teleports through each room's checkpoint. It kills the guardians, wins, and asks for
 * the state and the ranking.
 */
package servidor;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SessaoTest {

    @TempDir
    File pasta;

    /**
     * The script is fed as standard input and all output is captured as UTF-8; the call returns
     * when the input is exhausted.
     */
    private String sessao(String linhas) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        Principal.rodar(pasta, getClass().getClassLoader(),
                new ByteArrayInputStream(linhas.getBytes(StandardCharsets.UTF_8)),
                new PrintStream(bytes, true, StandardCharsets.UTF_8));
        return bytes.toString(StandardCharsets.UTF_8);
    }

    /**
     * Checks each fragment separately and prints the full output on failure.
     */
    private static void tem(String saida, String... trechos) {
        for (String t : trechos) assertTrue(saida.contains(t), t + " em:\n" + saida);
    }

    @Test
    void novoUsuarioCriaCorreMataOsGuardioesEVence() throws Exception {
        // seed 2 draws dardos, lava, mobs, parkour, lava: the guardians are in room 3
        String saida = sessao("""
                op
                /desafio criar relogio 2
                tick 100
                pisar 0 64 3
                tick 2
                tp 0.5 64 29.5
                tick 2
                tp 0.5 64 51.5
                tick 2
                tp 0.5 64 73.5
                tick 20
                ver 0 64 93
                matar
                tick 20
                ver 0 64 93
                tp 0.5 64 95.5
                tick 2
                tp 0.5 64 117.5
                tick 2
                tp 0.5 64 139.5
                tick 2
                estado
                /desafio ranking relogio
                """);
        // The script's ver lines print the block id followed by a newline, which is why the gate
        // states are matched with the newline.
        tem(saida, "[Ana] Arena 'relogio' pronta.", "[Ana] (titulo) Contra o Relogio | 5 etapas ate o premio",
                "[Ana] Etapa 3/5 — Sala dos Guardioes", "[Ana] Derrote os 6 guardioes para a grade abrir.",
                "minecraft:iron_bars\n", "[Ana] A grade abriu.", "minecraft:air\n", "[Ana] Etapa 5/5 — Rio de Lava",
                "[Ana] (titulo) Desafio vencido!", "[Ana] Mais rapido que o relogio!",
                "[anuncio] Ana venceu Contra o Relogio em ", "[Ana] Novo recorde seu. Posicao 1 no ranking.",
                "xp 250", "inventario: DIAMOND x3, ENDER_PEARL x4", "[Ana] 1. Ana - ");
        // The gate was seen closed before the message that it opened.
        assertTrue(saida.indexOf("iron_bars") < saida.indexOf("A grade abriu."));
        // The plug-in's data folder under the session folder holds the saved blocks, the records
        // and the arena list.
        File dados = new File(pasta, "plugins/DesafiosPlugin");
        assertTrue(new File(dados, "blocos/relogio.bin.gz").isFile());
        assertTrue(Files.readString(new File(dados, "recordes.yml").toPath()).contains("Ana"));
        assertTrue(Files.readString(new File(dados, "arenas.yml").toPath()).contains("relogio:"));
    }
}
