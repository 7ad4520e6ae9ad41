/*
 * Tests the event listener: starting a run from the arena's plate or button, the rules enforced
 * during a run, how damage and death are handled, and the protection of arena blocks. Each test
 * gets a fresh server with one short challenge and its arena built from seed 1. Events are built
 * by hand and sent through the server, and the tests read back whether the listener cancelled them
 * or what it changed.
 */
package com.soltelix.desafiosplugin.listener;

import static org.junit.jupiter.api.Assertions.*;

import com.soltelix.desafiosplugin.ServidorTeste;
import com.soltelix.desafiosplugin.arena.Arena;
import com.soltelix.desafiosplugin.corrida.CorridaManager;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.EnderPearl;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockExplodeEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.CreatureSpawnEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityExplodeEvent;
import org.bukkit.event.entity.EntityToggleGlideEvent;
import org.bukkit.event.entity.FoodLevelChangeEvent;
import org.bukkit.event.entity.ProjectileLaunchEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerItemConsumeEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.event.player.PlayerToggleFlightEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import servidor.Jogador;

class DesafioListenerTest {

    /**
     * A 2 s time limit lets a test wait for the run to time out; a 30 s warning threshold is
     * longer than the whole run.
     */
    private static final String CONFIG = """
            corrida:
              aviso-tempo-segundos: 30
            desafios:
              curto:
                etapas: 1
                tempo-limite: 2
                tipos: [labirinto]
            """;

    @TempDir
    File pasta;
    ServidorTeste t;
    Arena arena;
    CorridaManager cm;

    /**
     * Every test starts from a new server, so run state and cooldowns never carry over between
     * tests.
     */
    @BeforeEach
    void iniciar() throws Exception {
        t = ServidorTeste.iniciar(pasta, CONFIG);
        arena = t.criar("curto", 1L);
        cm = t.plugin.getCorridaManager();
    }

    /**
     * Fires the event through every listener and reports whether any of them cancelled it.
     */
    private <E extends Event & Cancellable> boolean barrado(E evento) {
        return t.servidor.chamar(evento).isCancelled();
    }

    private Block bloco(int... p) {
        return t.servidor.mundo().getBlockAt(p[0], p[1], p[2]);
    }

    private void acionar(Jogador j, Action acao, int... p) {
        t.servidor.chamar(new PlayerInteractEvent(j, acao, bloco(p)));
    }

    /**
     * True when the damage was cancelled, which during a run means the listener handled it itself.
     */
    private boolean dano(Jogador j, EntityDamageEvent.DamageCause causa, double valor) {
        return barrado(new EntityDamageEvent(j, causa, valor));
    }

    @Test
    void gatilhoDoPorticoIniciaCorridaComPermissaoEsperaEArenaLivre() throws Exception {
        int[] placa = arena.posicaoPlaca();
        Jogador ana = t.jogador("Ana", false);
        Jogador bia = t.jogador("Bia", false);
        ana.permissao("desafios.use", false);
        acionar(ana, Action.PHYSICAL, placa);
        assertTrue(t.saida().contains("[Ana] Sem permissao para entrar em desafios."));
        ana.permissao("desafios.use", true);
        t.limpar();
        // This press falls within the 2 s wait after the refused one, so it is ignored without a
        // message.
        acionar(ana, Action.PHYSICAL, placa);
        assertFalse(cm.correndo(ana));
        assertFalse(t.saida().contains("[Ana]"));

        // A right click on the button starts the run at once, since Bia has no wait pending.
        acionar(bia, Action.RIGHT_CLICK_BLOCK, arena.posicaoBotao());
        assertTrue(cm.correndo(bia));
        t.servidor.tick(2);
        assertTrue(t.saida().contains("[Bia] (titulo)  | 2 segundos!"));
        // A third player is refused while the arena has a runner.
        acionar(t.jogador("Cid", false), Action.PHYSICAL, placa);
        assertTrue(t.saida().contains("[Cid] Bia esta correndo essa arena agora."));

        // a espera de 2 s do gatilho e o tempo-limite de 2 s passam juntos
        Thread.sleep(2100);
        t.servidor.tick(2);
        assertFalse(cm.correndo(bia));
        assertTrue(t.saida().contains("[Bia] O tempo acabou em curto."));
        // By now Bia's run has ended and Ana's wait has passed, so the same plate starts her run.
        acionar(ana, Action.PHYSICAL, placa);
        assertTrue(cm.correndo(ana));
    }

    @Test
    void gatilhoForaDoPorticoOuDesafioSumidoNaoIniciaCorrida() throws Exception {
        Jogador ana = t.jogador("Ana", false);
        // Buttons placed away from the portico, a click on a position that is not a trigger, and a
        // left click on the real button all start nothing.
        bloco(0, 64, 10).setType(Material.POLISHED_BLACKSTONE_BUTTON, false);
        bloco(40, 64, 40).setType(Material.POLISHED_BLACKSTONE_BUTTON, false);
        acionar(ana, Action.RIGHT_CLICK_BLOCK, 0, 64, 10);
        acionar(ana, Action.RIGHT_CLICK_BLOCK, 40, 64, 40);
        acionar(ana, Action.RIGHT_CLICK_BLOCK, 0, 63, 3);
        acionar(ana, Action.LEFT_CLICK_BLOCK, arena.posicaoBotao());
        assertFalse(cm.correndo(ana));
        assertFalse(t.saida().contains("[Ana]"));

        // The config is replaced with one that lacks the arena's challenge; after a reload the
        // plate only reports that it is gone.
        Files.writeString(t.dados("config.yml").toPath(), "desafios:\n  outro:\n    etapas: 1\n");
        t.comando(t.jogador("Admin", true), "desafio recarregar");
        acionar(ana, Action.PHYSICAL, arena.posicaoPlaca());
        assertTrue(t.saida().contains("[Ana] O desafio 'curto' sumiu do config.yml."));
        assertFalse(cm.correndo(ana));
    }

    /**
     * Sixteen checks, each true when the action was refused. The first twelve must be refused
     * during a run and the last four allowed. Flight is enabled first, so that the negated
     * getAllowFlight shows whether toggling flight took it away. The negated addPotionEffect is
     * true when the effect was rejected.
     */
    private List<Boolean> regras(Jogador ana, EnderPearl perola) {
        ana.setAllowFlight(true);
        return List.of(!ana.addPotionEffect(new PotionEffect(PotionEffectType.SPEED, 100, 0)),
                barrado(new PlayerItemConsumeEvent(ana, new ItemStack(Material.POTION, 1))),
                barrado(new PlayerItemConsumeEvent(ana, new ItemStack(Material.CHORUS_FRUIT, 1))),
                barrado(new PlayerToggleFlightEvent(ana)), !ana.getAllowFlight(),
                barrado(new EntityToggleGlideEvent(ana, true)),
                barrado(new ProjectileLaunchEvent(perola)),
                barrado(new PlayerTeleportEvent(ana, PlayerTeleportEvent.TeleportCause.ENDER_PEARL)),
                barrado(new PlayerTeleportEvent(ana, PlayerTeleportEvent.TeleportCause.CHORUS_FRUIT)),
                barrado(new PlayerTeleportEvent(ana, PlayerTeleportEvent.TeleportCause.SPECTATE)),
                barrado(new FoodLevelChangeEvent(ana)),
                barrado(new PlayerDropItemEvent(ana)),
                barrado(new EntityToggleGlideEvent(ana, false)),
                barrado(new PlayerTeleportEvent(ana, PlayerTeleportEvent.TeleportCause.PLUGIN)),
                barrado(new PlayerTeleportEvent(ana, PlayerTeleportEvent.TeleportCause.COMMAND)),
                barrado(new PlayerItemConsumeEvent(ana, new ItemStack(Material.GOLDEN_APPLE, 1))));
    }

    @Test
    void regrasDaCorridaSoValemDentroDela() {
        Jogador ana = t.jogador("Ana", false);
        // Every call on this proxy returns ana, which makes her the pearl's shooter for the launch
        // event.
        EnderPearl perola = (EnderPearl) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {EnderPearl.class}, (p, m, a) -> ana);
        // Outside a run nothing is refused.
        assertEquals(Collections.nCopies(16, false), regras(ana, perola));
        t.comando(ana, "desafio entrar curto");
        List<Boolean> dentro = regras(ana, perola);
        assertEquals(Collections.nCopies(12, true), dentro.subList(0, 12));
        assertEquals(Collections.nCopies(4, false), dentro.subList(12, 16));
    }

    @Test
    void danoNaCorridaVoltaAoCheckpointSalvoMorteRealEFimAoMorrerOuSair() {
        Jogador ana = t.jogador("Ana", false);
        assertFalse(dano(ana, EntityDamageEvent.DamageCause.FIRE, 1));
        t.comando(ana, "desafio entrar curto");
        ana.teleport(new Location(t.servidor.mundo(), 3.5, 64, 15.5));
        assertTrue(dano(ana, EntityDamageEvent.DamageCause.FIRE, 1));
        // Cancelled damage sends her to the current checkpoint, half a block past the room's first
        // full block on z.
        assertEquals(arena.zInicio(0) + 1.5, ana.getLocation().getZ());
        assertTrue(dano(ana, EntityDamageEvent.DamageCause.LAVA, 1));
        assertTrue(dano(ana, EntityDamageEvent.DamageCause.FALL, 100));
        assertEquals(2, cm.de(ana).mortes());
        // Attack damage is only handled when it reaches 20; 19 passes through as ordinary damage
        // and adds no death.
        assertTrue(dano(ana, EntityDamageEvent.DamageCause.ENTITY_ATTACK, 20));
        assertFalse(dano(ana, EntityDamageEvent.DamageCause.ENTITY_ATTACK, 19));
        assertEquals(3, cm.de(ana).mortes());

        t.plugin.getConfig().set("corrida.volta-por-queimadura", false);
        t.plugin.getConfig().set("corrida.morte-real", true);
        // With volta-por-queimadura off, lava is not intercepted. With morte-real on, a lethal hit
        // passes through and the death count stays at 3.
        assertFalse(dano(ana, EntityDamageEvent.DamageCause.LAVA, 1));
        assertFalse(dano(ana, EntityDamageEvent.DamageCause.ENTITY_ATTACK, 20));
        assertEquals(3, cm.de(ana).mortes());
        // A real death ends the run.
        ana.setHealth(0);
        assertFalse(cm.correndo(ana));
        assertTrue(t.saida().contains("[Ana] Voce morreu em curto."));

        t.comando(ana, "desafio entrar curto");
        // Quitting also ends the run.
        t.servidor.chamar(new PlayerQuitEvent(ana));
        ana.sair();
        assertFalse(cm.correndo(ana));
    }

    @Test
    void arenaProtegidaContraQuebraExplosaoESpawnNatural() {
        Jogador ana = t.jogador("Ana", false);
        Jogador admin = t.jogador("Admin", true);
        // A block just outside x0 is still inside the protected area.
        Block dentro = bloco(arena.x0() - 1, 65, 10);
        Block fora = bloco(40, 63, 40);
        assertTrue(barrado(new BlockBreakEvent(dentro, ana)));
        assertTrue(barrado(new BlockPlaceEvent(dentro, ana)));
        assertFalse(barrado(new BlockBreakEvent(fora, ana)));
        assertFalse(barrado(new BlockPlaceEvent(fora, ana)));
        // An admin may build in the arena, but not while running it.
        assertFalse(barrado(new BlockBreakEvent(dentro, admin)));
        assertFalse(barrado(new BlockPlaceEvent(dentro, admin)));
        t.comando(admin, "desafio entrar curto");
        assertTrue(barrado(new BlockBreakEvent(dentro, admin)));
        assertTrue(barrado(new BlockPlaceEvent(dentro, admin)));

        List<Block> blocos = new ArrayList<>(List.of(dentro, fora));
        // Explosions keep their list of blocks but lose the protected ones; the block outside
        // survives.
        t.servidor.chamar(new EntityExplodeEvent(blocos));
        assertEquals(List.of(fora), blocos);
        blocos.add(0, dentro);
        t.servidor.chamar(new BlockExplodeEvent(blocos));
        assertEquals(List.of(fora), blocos);

        Location sala = new Location(t.servidor.mundo(), 0.5, 64, 12.5);
        // Only natural spawns inside a room are refused; custom spawns, which the plug-in's own
        // guardians would use, are allowed, as is anything outside.
        assertTrue(barrado(new CreatureSpawnEvent(sala, CreatureSpawnEvent.SpawnReason.NATURAL)));
        assertFalse(barrado(new CreatureSpawnEvent(sala, CreatureSpawnEvent.SpawnReason.CUSTOM)));
        assertFalse(barrado(new CreatureSpawnEvent(fora.getLocation(),
                CreatureSpawnEvent.SpawnReason.NATURAL)));
    }
}
