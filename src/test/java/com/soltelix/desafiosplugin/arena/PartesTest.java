/*
 * Unit checks on the arena's building blocks, each run after creating a server in the temporary
 * folder with its output discarded. The first test saves block states through RegistroBlocos's
 * gzip file, reads them back, then feeds it damaged files. The second checks Molde's packed
 * coordinate key and how a position moves between its structure and finishing maps. The third
 * checks Arena geometry: the total box, a door, room lookup by position, and containment.
 */
package com.soltelix.desafiosplugin.arena;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.logging.Logger;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.BlockFace;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import servidor.Servidor;

class PartesTest {

    @TempDir
    File pasta;

    /**
     * The returned server is ignored where a test only needs it to exist before block data is
     * created.
     */
    private Servidor servidor() {
        return new Servidor(pasta, new PrintStream(OutputStream.nullOutputStream()));
    }

    private static List<String> texto(List<BlocoSalvo> blocos) {
        // Renders each block as "x,y,z state" so whole lists can be compared as text.
        return blocos.stream().map(b -> b.x() + "," + b.y() + "," + b.z() + " " + b.dado().getAsString()).toList();
    }

    private static String conteudo(Path arquivo) throws Exception {
        try (var entrada = new GZIPInputStream(Files.newInputStream(arquivo))) {
            // ISO-8859-1 maps each byte to one char and back, so the decompressed file can be
            // edited as a String and rewritten byte for byte by gravar.
            return new String(entrada.readAllBytes(), StandardCharsets.ISO_8859_1);
        }
    }

    private static void gravar(Path arquivo, String conteudo) throws Exception {
        var bytes = new ByteArrayOutputStream();
        try (var saida = new GZIPOutputStream(bytes)) {
            saida.write(conteudo.getBytes(StandardCharsets.ISO_8859_1));
        }
        Files.write(arquivo, bytes.toByteArray());
    }

    @Test
    void registroDeBlocosGuardaOsEstadosERecusaArquivosRuins() throws Exception {
        servidor();
        Path dir = pasta.toPath().resolve("blocos"), arq = dir.resolve("a.bin.gz");
        Logger log = Logger.getAnonymousLogger();
        log.setUseParentHandlers(false);
        RegistroBlocos registro = new RegistroBlocos(dir, log);
        UUID mundo = UUID.randomUUID();
        // The blocks include negative, low and large coordinates and states with properties, so
        // both positions and states have to survive the round trip.
        List<BlocoSalvo> blocos = List.of(
                new BlocoSalvo(-5, -64, 7, Blocos.lanternaPendurada()),
                new BlocoSalvo(1, 65, -4, Blocos.botaoDeParede(BlockFace.SOUTH)),
                new BlocoSalvo(2, 65, -4, Blocos.botaoDeParede(BlockFace.EAST)),
                new BlocoSalvo(3, 70, 30000000, Material.BEACON.createBlockData()),
                new BlocoSalvo(0, 0, 0, Blocos.lanternaPendurada()));
        registro.salvar("a", mundo, blocos);
        RegistroBlocos.Salvo salvo = registro.carregar("a");
        assertEquals(mundo, salvo.mundo());
        assertEquals(texto(blocos), texto(salvo.blocos()));
        // The wall button keeps its face and facing properties after loading.
        assertEquals("minecraft:polished_blackstone_button[face=wall,facing=south]",
                salvo.blocos().get(1).dado().getAsString());

        String bom = conteudo(arq);
        // "bacon_" has the same length as "beacon", so the byte layout stays intact. Only the
        // block with the unknown material is dropped and the rest still load.
        gravar(arq, bom.replace("beacon", "bacon_"));
        assertEquals(texto(blocos).stream().filter(l -> !l.contains("beacon")).toList(),
                texto(registro.carregar("a").blocos()));
        // Replacing the first four bytes, or setting the eighth byte to 2, makes carregar return
        // null instead of a partial list.
        gravar(arq, "DSAX" + bom.substring(4));
        assertNull(registro.carregar("a"));
        gravar(arq, bom.substring(0, 7) + "\2" + bom.substring(8));
        assertNull(registro.carregar("a"));
        gravar(arq, bom);
        byte[] cru = Files.readAllBytes(arq);
        // A file cut in half also gives null.
        Files.write(arq, Arrays.copyOf(cru, cru.length / 2));
        assertNull(registro.carregar("a"));

        // The id "Arena Nova" is expected to leave no file of its own beside a.bin.gz.
        registro.salvar("Arena Nova", mundo, blocos);
        assertEquals(List.of(arq), Files.list(dir).toList());
        // Saving an empty block list leaves no record, so existe reports false.
        registro.salvar("a", mundo, List.of());
        assertFalse(registro.existe("a"));
    }

    @Test
    void chaveDoMoldeIdaEVoltaEUltimaEscritaMudaDeMapa() {
        servidor();
        // Each triple, including extreme and negative values, must come back unchanged from
        // chaveX, chaveY and chaveZ.
        for (int[] p : new int[][] {{33554431, -64, -33554431}, {-33554431, 4031, 33554431}, {-1, 0, -1}, {-7, 63, 5}}) {
            long k = Molde.chave(p[0], p[1], p[2]);
            assertArrayEquals(p, new int[] {Molde.chaveX(k), Molde.chaveY(k), Molde.chaveZ(k)});
        }
        Molde m = new Molde();
        long k = Molde.chave(1, 64, -2);
        m.por(1, 64, -2, Material.STONE);
        // A later por at the same position moves the entry between maps: the hanging lantern lands
        // in acabamento and leaves estrutura, and AIR then puts it back in estrutura.
        m.por(1, 64, -2, Blocos.lanternaPendurada());
        assertTrue(m.acabamento().containsKey(k) && !m.estrutura().containsKey(k));
        m.por(1, 64, -2, Material.AIR);
        assertTrue(m.estrutura().containsKey(k) && !m.acabamento().containsKey(k));
        m.por(0, 70, 0, Material.SAND);
        // tamanho counts both positions across the two maps, and the sand placed at the second
        // position is expected in acabamento.
        assertEquals(2, m.tamanho());
        assertEquals(1, m.acabamento().size());
    }

    @Test
    void geometriaDaArenaSalasPortasEContorno() {
        var mundo = servidor().mundo();
        Arena a = new Arena("a", "a", mundo.getUID(), 1, -7, 64, 6, 15, 8, 21, List.of("lava", "gelo"));
        // For these arguments the total box spans x -8 to 8, y 57 to 72 and z 5 to 93.
        assertEquals(new Caixa(-8, 57, 5, 8, 72, 93), a.caixaTotal());
        assertEquals(new Caixa(-1, 64, 49, 1, 66, 49), a.portaAntesDe(2));
        // Each row holds x, y, z and the expected room. z 5 through 27 is room 0, rooms 1 to 3 lie
        // beyond, and -1 is returned past z 93, below z 5, or outside the box in x or y.
        int[][] casos = {{0, 64, 5, 0}, {0, 64, 26, 0}, {0, 64, 27, 0}, {0, 64, 28, 1}, {-8, 57, 30, 1},
            {8, 72, 71, 2}, {8, 72, 72, 3}, {0, 64, 93, 3}, {0, 64, 94, -1}, {-9, 64, 30, -1}, {0, 56, 30, -1}, {0, 64, 3, -1}};
        for (int[] c : casos) assertEquals(c[3], a.salaEm(c[0], c[1], c[2]), Arrays.toString(c));

        // contem accepts z 3.5 although salaEm returns -1 at z 3, so its bounds reach further than
        // the rooms, but not to z 1.5.
        assertTrue(a.contem(new Location(mundo, 0.5, 64, 3.5)));
        assertTrue(a.contem(new Location(mundo, -7.5, 57, 93.9)));
        assertFalse(a.contem(new Location(mundo, 0.5, 64, 1.5)));
        // A null world, or an arena in another world, never contains the point.
        assertFalse(a.contem(new Location(null, 0.5, 64, 30)));
        Arena outra = new Arena("b", "b", UUID.randomUUID(), 1, -7, 64, 6, 15, 8, 21, List.of());
        assertFalse(outra.contem(new Location(mundo, 0.5, 64, 30)));
    }
}
