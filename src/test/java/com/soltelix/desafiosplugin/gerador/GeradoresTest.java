/*
 * Checks the room generators and the difficulty helpers. For every generator id, every difficulty
 * and seeds 1 to 10, the main test builds one room into a Molde. It first checks that no block was
 * written outside the room's bounds. It then searches, breadth first, for a chain of walkable
 * spots from the entrance door to the exit door, using jump limits set for each generator. The
 * other tests cover the seeded draw of generators and Dificuldade's interpolation and name lookup.
 */
package com.soltelix.desafiosplugin.gerador;

import static com.soltelix.desafiosplugin.gerador.Dificuldade.*;
import static org.bukkit.Material.*;
import static org.junit.jupiter.api.Assertions.*;

import com.soltelix.desafiosplugin.arena.Arena;
import com.soltelix.desafiosplugin.arena.Caixa;
import com.soltelix.desafiosplugin.arena.Molde;

import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.*;

import org.bukkit.Material;
import org.bukkit.block.data.BlockData;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import servidor.Servidor;

class GeradoresTest {

    /**
     * Blocks a player's body can occupy; a spot is standable only if the two blocks above its
     * floor are in this set.
     */
    private static final Set<Material> VAZADO = EnumSet.of(AIR, COBWEB, OAK_WALL_SIGN);
    /**
     * Solid-looking blocks that do not count as floor, because they harm, slow or cannot be stood
     * on.
     */
    private static final Set<Material> NAO_PISA = EnumSet.of(WATER, LAVA, POWDER_SNOW, OAK_FENCE);

    @TempDir
    File pasta;

    @Test
    void cadaGeradorConstroiDentroDaSalaComCaminhoAteASaida() {
        // The server object is created and not kept; its log goes to a null stream.
        new Servidor(pasta, new PrintStream(OutputStream.nullOutputStream()));
        for (String id : Geradores.ids())
            for (Dificuldade d : Dificuldade.values())
                for (long seed = 1; seed <= 10; seed++) sala(id, d, seed);
    }

    private static void sala(String id, Dificuldade d, long seed) {
        String caso = id + " " + d + " seed " + seed;
        // Room 1 of this arena is where every generator is tried.
        Arena a = new Arena("a", "a", UUID.randomUUID(), seed, -7, 64, 6, 15, 8, 21, List.of(id));
        Caixa s = a.interior(1);
        Molde m = new Molde();
        Gerador g = Geradores.porId(id);
        // The Random is derived from the seed alone, so a failing case can be rerun with the same
        // seed.
        g.construir(new Contexto(m, a, 1, s, d, new Random(seed * 31L + 1), new ArrayList<>()));

        int lado = id.equals("dardos") ? 1 : 0; // os olhos ficam nas paredes laterais
        // Writes may go down to seven blocks below the floor; dardos may also touch one column
        // past each side wall.
        Caixa limite = new Caixa(s.x1() - lado, a.y0() - 7, s.z1(), s.x2() + lado, s.y2(), s.z2());
        for (var mapa : List.of(m.estrutura(), m.acabamento())) for (long k : mapa.keySet()) dentro(a, id, limite, k, caso);

        // Parkour gaps widen from DIFICIL up, so the search allows reaching 5 blocks instead of 4.
        int alcance = d.nivel() >= DIFICIL.nivel() ? 5 : 4;
        // The first value is the largest dx+dz of one step and the second the largest single-axis
        // distance.
        int[] salto = switch (id) {
            case "parkour" -> new int[] {alcance, alcance};
            case "lava", "ponte" -> new int[] {4, 2}; // vaos de uma fileira
            case "gelo" -> new int[] {2, 1};          // pista de um bloco em diagonal
            default -> new int[] {1, 1};
        };
        // Each standable spot is a solid, walkable block with two body-passable blocks above it;
        // its coordinates are those of the floor block.
        List<int[]> pes = new ArrayList<>();
        for (int x = s.x1(); x <= s.x2(); x++)
            for (int y = a.y0() - 7; y < s.y2(); y++)
                for (int z = s.z1(); z <= s.z2(); z++) {
                    Material chao = em(m, s, g.pisoSolido(), x, y, z);
                    if (!VAZADO.contains(chao) && !NAO_PISA.contains(chao)
                            && VAZADO.contains(em(m, s, g.pisoSolido(), x, y + 1, z))
                            && VAZADO.contains(em(m, s, g.pisoSolido(), x, y + 2, z))) pes.add(new int[] {x, y, z});
                }
        // the player comes in through the door before z1 and leaves through the one after z2
        boolean[] foi = new boolean[pes.size()];
        // Search queue of indices into pes; foi marks the spots already queued.
        Deque<Integer> fila = new ArrayDeque<>();
        for (int i = 0; i < pes.size(); i++) if (porta(a, pes.get(i), s.z1())) fila.add(i);
        assertFalse(fila.isEmpty(), "porta sem chao: " + caso);
        fila.forEach(i -> foi[i] = true);
        while (!fila.isEmpty()) {
            int[] p = pes.get(fila.poll());
            // Reaching any floor at the exit door ends the test as passed.
            if (porta(a, p, s.z2())) return;
            for (int j = 0; j < pes.size(); j++) {
                int[] q = pes.get(j);
                int dx = Math.abs(q[0] - p[0]), dy = q[1] - p[1], dz = Math.abs(q[2] - p[2]);
                // A step that goes up is capped at 3 horizontally. Example: on parkour DIFICIL, dx
                // 3 and dz 2 on level ground gives 5, which is allowed, but the same step one
                // block up is refused.
                int max = dy > 0 ? Math.min(salto[0], 3) : salto[0];
                // Steps may drop any height but climb at most one block, and must move at least
                // one block sideways.
                if (!foi[j] && dy <= 1 && dx + dz > 0 && dx + dz <= max && Math.max(dx, dz) <= salto[1]) {
                    foi[j] = true;
                    fila.add(j);
                }
            }
        }
        fail("sem caminho: " + caso);
    }

    /**
     * A door spot lies on row z, within one block of the centre line, with its floor at y0 or one
     * below.
     */
    private static boolean porta(Arena a, int[] p, int z) {
        return p[2] == z && Math.abs(p[0] - a.centroX()) <= 1 && p[1] >= a.y0() - 1 && p[1] <= a.y0();
    }

    private static void dentro(Arena a, String id, Caixa limite, long k, String caso) {
        int x = Molde.chaveX(k), y = Molde.chaveY(k), z = Molde.chaveZ(k);
        // mobs may also write into the door before room 2, where its gate goes.
        assertTrue(limite.contem(x, y, z) || id.equals("mobs") && a.portaAntesDe(2).contem(x, y, z),
                caso + " escreveu fora em " + x + "," + y + "," + z);
    }

    /** What the world holds after ArenaBuilder.montar: the generator's blocks over the bare room. */
    private static Material em(Molde m, Caixa s, boolean piso, int x, int y, int z) {
        long k = Molde.chave(x, y, z);
        // Structure blocks win over finishing blocks at the same key.
        BlockData d = m.estrutura().getOrDefault(k, m.acabamento().get(k));
        if (d != null) return d.getMaterial();
        // When nothing was generated at a key, the bare room is assumed: stone from seven below
        // the floor downwards and above the ceiling, stone on the floor layer when the generator
        // asks for a solid floor, air elsewhere.
        return y <= s.y1() - 7 || y > s.y2() || y == s.y1() - 1 && piso ? STONE : AIR;
    }

    @Test
    void sortearSegueASementeEAListaPermitida() {
        List<String> tres = List.of("lava", "gelo", "mobs");
        assertEquals(Geradores.sortear(12, NORMAL, null, new Random(7)), Geradores.sortear(12, NORMAL, null, new Random(7)));
        assertEquals(Set.copyOf(tres), Set.copyOf(Geradores.sortear(60, INSANO, tres, new Random(3))));
        assertEquals(Geradores.ids(), Set.copyOf(Geradores.sortear(300, FACIL, List.of("voo"), new Random(1))));
        assertEquals(Geradores.ids(), Set.copyOf(Geradores.sortear(300, FACIL, List.of(), new Random(2))));
    }

    @Test
    void dificuldadeInterpolaEAceitaNomesSoltos() {
        // entre(a, b) gives a for the first difficulty and b for the last. Both increasing and
        // decreasing ranges work.
        assertEquals(List.of(30, 23, 16, 8), Arrays.stream(Dificuldade.values()).map(d -> d.entre(30, 8)).toList());
        assertEquals(List.of(4, 8, 12, 16), Arrays.stream(Dificuldade.values()).map(d -> d.entre(4, 16)).toList());
        // porNome trims and ignores case; an unknown or null name gives the fallback.
        assertEquals(DIFICIL, porNome(" dificil ", FACIL));
        assertEquals(INSANO, porNome("Insano", FACIL));
        assertEquals(NORMAL, porNome("extremo", NORMAL));
        assertEquals(FACIL, porNome(null, FACIL));
    }
}
