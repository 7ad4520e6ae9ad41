/*
 * Builds arenas in the world and removes them again, spreading the block work over server ticks.
 * montar composes a Molde in memory: outer shell, dividing walls, doors, each room's floor and
 * contents, and the front portico. Room contents come from the Gerador for the room's type, or
 * from the entrance and prize layouts. Writes that need a placed block, such as sign text, are
 * queued as world actions. construir places structure entries and then finishing entries, records
 * the prior data of every block it changes, stores that list in RegistroBlocos and runs the queued
 * actions. remover reads the list back and restores it in reverse.
 */
package com.soltelix.desafiosplugin.arena;

import com.soltelix.desafiosplugin.DesafiosPlugin;
import com.soltelix.desafiosplugin.desafio.Desafio;
import com.soltelix.desafiosplugin.gerador.Contexto;
import com.soltelix.desafiosplugin.gerador.Gerador;
import com.soltelix.desafiosplugin.gerador.Geradores;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.function.Consumer;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.data.BlockData;
import org.bukkit.command.CommandSender;
import org.bukkit.scheduler.BukkitRunnable;

public final class ArenaBuilder {

    private final DesafiosPlugin plugin;
    /**
     * Per-arena store of replaced blocks: construir writes it once a build finishes, and remover
     * reads it and deletes it once restoration ends.
     */
    private final RegistroBlocos registro;

    public ArenaBuilder(DesafiosPlugin plugin, RegistroBlocos registro) {
        this.plugin = plugin;
        this.registro = registro;
    }

    /**
     * Returns at once; the work runs in a repeating task, and aoTerminar (may be null) runs only
     * after every block and every queued action is done.
     */
    public void construir(Arena arena, Desafio desafio, World mundo, CommandSender remetente, Runnable aoTerminar) {
        List<Consumer<World>> depois = new ArrayList<>();
        Molde molde = montar(arena, desafio, depois);

        // Clamped to at least 1 so a zero or negative setting still makes progress. With 30000
        // entries and the default 1500, blocks are placed over 20 ticks and a 21st tick finds the
        // queue empty and finishes.
        int porTick = Math.max(1, plugin.getConfig().getInt("arena.blocos-por-tick", 1500));

        // Estrutura primeiro, acabamento depois.
        List<Map.Entry<Long, BlockData>> ordem = new ArrayList<>(molde.tamanho());
        ordem.addAll(molde.estrutura().entrySet());
        ordem.addAll(molde.acabamento().entrySet());

        Iterator<Map.Entry<Long, BlockData>> fila = ordem.iterator();
        // Only blocks that actually change are added, in placement order, which is the order
        // remover walks backwards.
        List<BlocoSalvo> anteriores = new ArrayList<>(ordem.size());

        remetente.sendMessage(Component.text("Construindo '" + arena.id() + "': "
                + ordem.size() + " blocos, " + arena.tipos().size() + " etapas.", NamedTextColor.GRAY));

        // First run after one tick, then every tick; the iterator and the anteriores list persist
        // across runs, so each tick resumes where the last stopped.
        new BukkitRunnable() {
            @Override
            public void run() {
                for (int i = 0; i < porTick; i++) {
                    if (!fila.hasNext()) {
                        // The registry is written only here, once every block is placed, so
                        // nothing about this build is stored until the queue is empty.
                        registro.salvar(arena.id(), mundo.getUID(), anteriores);

                        // Deferred actions run after all blocks exist because they act on placed
                        // blocks, such as writing text onto a sign placed earlier in the queue.
                        for (Consumer<World> acao : depois) {
                            acao.accept(mundo);
                        }

                        remetente.sendMessage(Component.text("Arena '" + arena.id() + "' pronta. Entre com "
                                + "/desafio entrar " + arena.desafio() + ".", NamedTextColor.GREEN));
                        if (aoTerminar != null) {
                            aoTerminar.run();
                        }
                        // cancel stops the timer, and return leaves the loop so no further
                        // iterations touch the exhausted iterator.
                        cancel();
                        return;
                    }

                    Map.Entry<Long, BlockData> entrada = fila.next();
                    // The Long key packs x, y and z together; Molde unpacks each coordinate.
                    int x = Molde.chaveX(entrada.getKey());
                    int y = Molde.chaveY(entrada.getKey());
                    int z = Molde.chaveZ(entrada.getKey());

                    Block bloco = mundo.getBlockAt(x, y, z);
                    BlockData atual = bloco.getBlockData();

                    // So anota e troca o bloco que muda de fato; a remocao restaura exatamente isso.
                    if (!atual.matches(entrada.getValue())) {
                        anteriores.add(new BlocoSalvo(x, y, z, atual));
                        // The false argument turns off physics updates, so half-built parts do not
                        // trigger neighbour updates while the arena is still incomplete.
                        bloco.setBlockData(entrada.getValue(), false);
                    }
                }
            }
        }.runTaskTimer(plugin, 1L, 1L);
    }

    /** Restaura os blocos salvos ao construir, do ultimo para o primeiro. */
    public void remover(String id, CommandSender remetente, Runnable aoTerminar) {
        // With no record the caller's aoTerminar still runs. When the world is not loaded, as
        // handled below, aoTerminar is not called and the record is kept, so removal can run again
        // later.
        RegistroBlocos.Salvo salvo = registro.carregar(id);
        if (salvo == null) {
            remetente.sendMessage(Component.text("Nao ha blocos salvos da arena '" + id + "'. Ela pode ter "
                    + "sido construida por uma versao anterior; o que estiver no mundo tem de sair na mao.",
                    NamedTextColor.RED));
            if (aoTerminar != null) {
                aoTerminar.run();
            }
            return;
        }

        World mundo = plugin.getServer().getWorld(salvo.mundo());
        if (mundo == null) {
            remetente.sendMessage(Component.text("O mundo da arena '" + id + "' nao esta carregado.",
                    NamedTextColor.RED));
            return;
        }

        int porTick = Math.max(1, plugin.getConfig().getInt("arena.blocos-por-tick", 1500));

        List<BlocoSalvo> blocos = salvo.blocos();
        // A one-element array lets the anonymous task move the index. It starts at the last entry,
        // and an empty list starts at -1, so removal finishes on the first tick.
        int[] cursor = {blocos.size() - 1};

        new BukkitRunnable() {
            @Override
            public void run() {
                for (int i = 0; i < porTick; i++) {
                    if (cursor[0] < 0) {
                        // The record is deleted only after every saved block has been put back.
                        registro.apagar(id);
                        remetente.sendMessage(Component.text("Arena '" + id + "' removida: "
                                + blocos.size() + " blocos restaurados.", NamedTextColor.GREEN));
                        if (aoTerminar != null) {
                            aoTerminar.run();
                        }
                        cancel();
                        return;
                    }

                    // Post-decrement reads the current entry and then steps down. Going last to
                    // first means that if a position was saved more than once, the state recorded
                    // first is the one left in place.
                    BlocoSalvo bloco = blocos.get(cursor[0]--);
                    mundo.getBlockAt(bloco.x(), bloco.y(), bloco.z()).setBlockData(bloco.dado(), false);
                }
            }
        }.runTaskTimer(plugin, 1L, 1L);
    }

    /**
     * Order of writes matters: openings and interiors are cleared after the walls are filled so
     * they cut through them, and room contents come after their interior is cleared.
     */
    private Molde montar(Arena arena, Desafio desafio, List<Consumer<World>> depois) {
        Molde molde = new Molde();

        // The shell material depends only on the challenge difficulty.
        Material casca = switch (desafio.dificuldade()) {
            case FACIL -> Material.STONE_BRICKS;
            case NORMAL -> Material.DEEPSLATE_BRICKS;
            case DIFICIL -> Material.POLISHED_BLACKSTONE_BRICKS;
            case INSANO -> Material.OBSIDIAN;
        };

        int total = arena.totalSalas();
        // With y0 = 64 the pit bottom is at 57, the room floor at 63, and the ceiling sits at 64
        // plus the room height.
        int yFundo = arena.y0() - Arena.PROFUNDIDADE_POCO - 1;
        int yPiso = arena.y0() - 1;
        int yTeto = arena.y0() + arena.altura();
        int zIni = arena.z0() - 1;
        // Far end wall, one past the last room. With z0 = 0, comprimento 10 and three types there
        // are 5 rooms; the last ends at z 53, so this wall is at 54.
        int zFim = arena.zFim(total - 1) + 1;
        int xw1 = arena.x0() - 1;
        int xw2 = arena.x0() + arena.largura();

        // Paredes laterais e teto.
        molde.preencher(new Caixa(xw1, yFundo, zIni, xw1, yTeto, zFim), casca);
        molde.preencher(new Caixa(xw2, yFundo, zIni, xw2, yTeto, zFim), casca);
        molde.preencher(new Caixa(xw1, yTeto, zIni, xw2, yTeto, zFim), casca);

        // Fundo do poco.
        molde.preencher(new Caixa(xw1, yFundo, zIni, xw2, yFundo, zFim), casca);

        // Paredes das duas pontas.
        molde.preencher(new Caixa(xw1, yFundo, zIni, xw2, yTeto, zIni), casca);
        molde.preencher(new Caixa(xw1, yFundo, zFim, xw2, yTeto, zFim), casca);

        // Uma parede divisoria entre cada par de salas, do fundo do poco ate o teto.
        for (int i = 1; i < total; i++) {
            // Wall right before room i: with comprimento 10, room 1 starts at z 11, so its divider
            // is at z 10.
            int z = arena.zInicio(i) - 1;
            molde.preencher(new Caixa(xw1, yFundo, z, xw2, yTeto, z), casca);
        }

        // As portas sao abertas depois de todas as divisorias postas.
        for (int i = 1; i < total; i++) {
            molde.limpar(arena.portaAntesDe(i));
        }

        for (int i = 0; i < total; i++) {
            Caixa interior = arena.interior(i);
            molde.limpar(interior);

            String tipo = arena.tipoDaSala(i);
            Gerador gerador = Geradores.porId(tipo);
            // A type with no generator, including the "entrada" and "premio" labels unless
            // generators with those ids exist, gets a solid floor.
            boolean pisoSolido = gerador == null || gerador.pisoSolido();

            if (pisoSolido) {
                molde.preencher(new Caixa(interior.x1(), yPiso, interior.z1(),
                        interior.x2(), yPiso, interior.z2()), casca);
            } else {
                // Sem piso: o poco fica aberto ate o fundo
                molde.limpar(new Caixa(interior.x1(), yFundo + 1, interior.z1(),
                        interior.x2(), yPiso, interior.z2()));
            }

            if (gerador != null) {
                // A semente muda por sala para duas salas do mesmo tipo sairem diferentes
                Contexto ctx = new Contexto(molde, arena, i, interior,
                        desafio.dificuldade(), new Random(arena.seed() * 31L + i), depois);
                gerador.construir(ctx);
            } else if (i == 0) {
                montarEntrada(molde, arena, desafio, interior, depois);
            } else {
                montarPremio(molde, arena, desafio, interior, depois);
            }
        }

        // The portico is built last, after every room.
        montarPortico(molde, arena, desafio, casca, depois);
        return molde;
    }

    private void montarPortico(Molde molde, Arena arena, Desafio desafio,
                               Material casca, List<Consumer<World>> depois) {
        Caixa portico = arena.portico();
        // The portico floor uses the same level as the room floors, one below y0, which is also
        // the bottom layer of the cleared portico box.
        int chao = arena.y0() - 1;
        int teto = portico.y2();

        // Primeiro zera, depois monta piso, teto e pilares.
        molde.limpar(portico);
        molde.preencher(new Caixa(portico.x1(), chao, portico.z1(), portico.x2(), chao, portico.z2()),
                Material.POLISHED_BLACKSTONE);
        molde.preencher(new Caixa(portico.x1(), teto, portico.z1(), portico.x2(), teto, portico.z2()), casca);

        // A pillar stands at each of the four corners from y0 up to just below the roof, and each
        // x side gets a lantern hung under the roof at the middle z.
        for (int x : new int[] { portico.x1(), portico.x2() }) {
            for (int z : new int[] { portico.z1(), portico.z2() }) {
                for (int y = arena.y0(); y < teto; y++) {
                    molde.por(x, y, z, casca);
                }
            }
            molde.por(x, teto - 1, portico.centroZ(), Blocos.lanternaPendurada());
        }

        // Button at centroX + 1, one block above y0, against the outer face of the front wall at
        // z0 - 1.
        int[] botao = arena.posicaoBotao();
        // Voltado para o norte (-Z)
        molde.por(botao[0], botao[1], botao[2], Blocos.botaoDeParede(BlockFace.NORTH));

        int[] placaChao = arena.posicaoPlaca();
        molde.por(placaChao[0], placaChao[1], placaChao[2], Material.STONE_PRESSURE_PLATE);

        // The sign mirrors the button at centroX - 1 on the same height and wall face.
        int px = arena.centroX() - (Arena.LARGURA_PORTA - 1) / 2;
        int py = arena.y0() + 1;
        int pz = arena.z0() - 2;
        molde.por(px, py, pz, Blocos.placaDeParede(BlockFace.NORTH));

        // Text is written after the sign block exists; the name line is shortened by cortar.
        depois.add(mundo -> Blocos.escrever(mundo, px, py, pz, List.of(
                Component.text(cortar(desafio.nome()), NamedTextColor.DARK_BLUE),
                Component.text(desafio.dificuldade().rotulo(), NamedTextColor.BLACK),
                Component.text("Pise na placa", NamedTextColor.BLACK),
                Component.text("ou use o botao", NamedTextColor.BLACK))));
    }

    private void montarEntrada(Molde molde, Arena arena, Desafio desafio,
                               Caixa interior, List<Consumer<World>> depois) {
        // Faixa amarela no piso, de borda a borda, perto da saida da sala
        int y = interior.y1() - 1;
        for (int x = interior.x1(); x <= interior.x2(); x++) {
            molde.por(x, y, interior.z2() - 1, Material.YELLOW_CONCRETE);
        }

        // Lights on both side columns at the top interior layer every 4 blocks; with comprimento
        // 10 they fall on z1, z1 + 4 and z1 + 8.
        for (int z = interior.z1(); z <= interior.z2(); z += 4) {
            molde.por(interior.x1(), interior.y2(), z, Material.SEA_LANTERN);
            molde.por(interior.x2(), interior.y2(), z, Material.SEA_LANTERN);
        }

        // Placa na parede de tras, voltada para dentro da sala
        int px = arena.centroX() - 2;
        int py = interior.y1() + 1;
        int pz = interior.z1();
        molde.por(px, py, pz, Blocos.placaDeParede(BlockFace.SOUTH));

        // The limit is divided by 60 and truncated, so 90 gives "1 min".
        String tempo = desafio.temTempoLimite() ? (desafio.tempoLimite() / 60) + " min" : "sem limite";
        depois.add(mundo -> Blocos.escrever(mundo, px, py, pz, List.of(
                Component.text(cortar(desafio.nome()), NamedTextColor.DARK_BLUE),
                Component.text(desafio.dificuldade().rotulo(), NamedTextColor.BLACK),
                Component.text(desafio.etapas() + " etapas", NamedTextColor.BLACK),
                Component.text(tempo, NamedTextColor.BLACK))));
    }

    private void montarPremio(Molde molde, Arena arena, Desafio desafio,
                              Caixa interior, List<Consumer<World>> depois) {
        // No meio da sala, no eixo central
        int x = arena.centroX();
        // With comprimento 10 the centre is z1 + 5.
        int z = interior.z1() + (interior.comprimento() / 2);
        int y = interior.y1();

        // A 3x3 gold layer replaces the floor under the beacon, forming its base.
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                molde.por(x + dx, y - 1, z + dz, Material.GOLD_BLOCK);
            }
        }
        molde.por(x, y, z, Material.BEACON);

        // The step of 4 gives only two lanterns, at z - 2 and z + 2.
        for (int dz = -2; dz <= 2; dz += 4) {
            molde.por(x, interior.y2(), z + dz, Blocos.lanternaPendurada());
        }

        int px = arena.centroX() - 2;
        int py = interior.y1() + 1;
        int pz = interior.z1();
        molde.por(px, py, pz, Blocos.placaDeParede(BlockFace.SOUTH));

        depois.add(mundo -> Blocos.escrever(mundo, px, py, pz, List.of(
                Component.text("Voce chegou", NamedTextColor.DARK_GREEN),
                Component.text("ao fim de", NamedTextColor.BLACK),
                Component.text(cortar(desafio.nome()), NamedTextColor.DARK_BLUE),
                Component.text("", NamedTextColor.BLACK))));
    }

    private static String cortar(String texto) {
        // Keeps a line at most 15 characters: longer text becomes its first 14 plus an ellipsis,
        // so "Labirinto Sombrio" turns into "Labirinto Somb…".
        return texto.length() <= 15 ? texto : texto.substring(0, 14) + "\u2026";
    }
}
