/*
 * Starts races when a player presses a button, steps on a pressure plate or uses a lever inside an
 * arena's portico, blocks movement shortcuts, consumables, effects, hunger and item drops while
 * the player is racing, and shields arena blocks from edits, explosions and natural mob spawns.
 * Race state is always read through the plugin's CorridaManager (correndo, de, encerrar), and
 * arenas are always found by location through ArenaManager.em. The only state kept here is the map
 * of each player's last trigger time. Entry runs in a fixed order: trigger type, arena and
 * portico, not already racing, cooldown, permission, challenge lookup, and then tentarIniciar.
 */
package com.soltelix.desafiosplugin.listener;

import com.soltelix.desafiosplugin.DesafiosPlugin;
import com.soltelix.desafiosplugin.arena.Arena;
import com.soltelix.desafiosplugin.corrida.Corrida;
import com.soltelix.desafiosplugin.corrida.CorridaManager;
import com.soltelix.desafiosplugin.desafio.Desafio;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.EnderPearl;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockExplodeEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.CreatureSpawnEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityExplodeEvent;
import org.bukkit.event.entity.EntityPotionEffectEvent;
import org.bukkit.event.entity.EntityToggleGlideEvent;
import org.bukkit.event.entity.FoodLevelChangeEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.entity.ProjectileLaunchEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerItemConsumeEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.event.player.PlayerToggleFlightEvent;

/**
 * Entrada nas corridas pelo gatilho do pórtico, restrições durante a corrida
 * e proteção dos blocos das arenas.
 */
public final class DesafioListener implements Listener {

    /**
     * Minimum gap between accepted triggers per player; for example, with a trigger accepted at
     * 10000 ms, another at 11500 ms is ignored (1500 < 2000) and one at 12000 ms passes.
     */
    private static final long ESPERA_ENTRE_GATILHOS_MS = 2000;

    private final DesafiosPlugin plugin;

    /** Último acionamento de gatilho por jogador, para evitar entradas repetidas. */
    private final Map<UUID, Long> ultimoGatilho = new HashMap<>();

    public DesafioListener(DesafiosPlugin plugin) { this.plugin = plugin; }

    /**
     * PHYSICAL covers stepping on a pressure plate, and RIGHT_CLICK_BLOCK covers pressing a button
     * or flipping a lever.
     */
    @EventHandler
    public void aoInteragir(PlayerInteractEvent evento) {
        Block bloco = evento.getClickedBlock();
        // Interactions with no clicked block, such as clicking the air, can never be a trigger.
        if (bloco == null) return;

        // O botão (ou placa) dentro do pórtico É a entrada da corrida.
        boolean gatilho = evento.getAction() == Action.PHYSICAL
                || evento.getAction() == Action.RIGHT_CLICK_BLOCK;
        if (!gatilho || !ehGatilho(bloco.getType())) return;

        // The block must lie in an arena and also inside that arena's portico, so buttons placed
        // elsewhere in the arena never start a race.
        Arena arena = plugin.getArenaManager().em(bloco.getLocation());
        if (arena == null || !arena.portico().contem(bloco.getLocation())) return;

        Player jogador = evento.getPlayer();
        // A player who is already racing is ignored, so touching the trigger again does not
        // restart or duplicate the race.
        if (plugin.getCorridaManager().correndo(jogador)) return;

        long agora = System.currentTimeMillis();
        Long ultimo = ultimoGatilho.get(jogador.getUniqueId());
        // The timestamp is stored before the permission check, so a player without permission sees
        // the refusal at most once every two seconds instead of on every repeated plate or click
        // event.
        if (ultimo != null && agora - ultimo < ESPERA_ENTRE_GATILHOS_MS) return;
        ultimoGatilho.put(jogador.getUniqueId(), agora);

        if (!jogador.hasPermission("desafios.use")) {
            jogador.sendMessage(Component.text("Sem permissao para entrar em desafios.",
                    NamedTextColor.RED));
            return;
        }

        // The arena keeps only the challenge id, so the challenge can be missing if it was removed
        // from the configuration after the arena was built.
        Desafio desafio = plugin.getDesafioManager().porId(arena.desafio());
        if (desafio == null) {
            jogador.sendMessage(Component.text(
                    "O desafio '" + arena.desafio() + "' sumiu do config.yml. "
                    + "A arena continua de pe, mas nao da para entrar.",
                    NamedTextColor.RED));
            return;
        }

        // All further start conditions are left to CorridaManager.tentarIniciar.
        plugin.getCorridaManager().tentarIniciar(jogador, desafio, arena);
    }

    /** Botões, placas de pressão e alavancas. */
    private static boolean ehGatilho(Material material) {
        // The suffix match covers every button and pressure plate variant (for example
        // STONE_BUTTON or LIGHT_WEIGHTED_PRESSURE_PLATE), while the lever has no shared suffix and
        // is compared directly.
        String nome = material.name().toUpperCase(Locale.ROOT);
        return nome.endsWith("_BUTTON") || nome.endsWith("_PRESSURE_PLATE")
                || material == Material.LEVER;
    }

    // ---------------------------------------------------------------- proibidos

    /** Nenhum efeito novo é aplicado a quem está correndo. */
    @EventHandler(ignoreCancelled = true)
    public void aoGanharEfeito(EntityPotionEffectEvent evento) {
        // Every action other than REMOVED is cancelled for racers, including changes to effects
        // they already have, while expiring effects are still allowed to end.
        if (evento.getAction() == EntityPotionEffectEvent.Action.REMOVED) return;
        if (evento.getEntity() instanceof Player jogador
                && plugin.getCorridaManager().correndo(jogador)) {
            evento.setCancelled(true);
        }
    }

    /** Poções e fruta do coro não podem ser consumidas durante a corrida. */
    @EventHandler(ignoreCancelled = true)
    public void aoBeber(PlayerItemConsumeEvent evento) {
        // Only drinkable POTION items and chorus fruit are blocked; other food is still eaten
        // normally.
        Material tipo = evento.getItem().getType();
        if ((tipo == Material.POTION || tipo == Material.CHORUS_FRUIT)
                && plugin.getCorridaManager().correndo(evento.getPlayer())) {
            evento.setCancelled(true);
            evento.getPlayer().sendActionBar(Component.text(
                    "Nada de pocao dentro do desafio.", NamedTextColor.RED));
        }
    }

    @EventHandler(ignoreCancelled = true)
    public void aoTentarVoar(PlayerToggleFlightEvent evento) {
        if (plugin.getCorridaManager().correndo(evento.getPlayer())) {
            evento.setCancelled(true);
            // Besides cancelling the toggle, flight permission is turned off so the player cannot
            // keep retrying; nothing in this listener turns it back on.
            evento.getPlayer().setAllowFlight(false);
            evento.getPlayer().sendActionBar(Component.text(
                    "Sem voar aqui.", NamedTextColor.RED));
        }
    }

    @EventHandler(ignoreCancelled = true)
    public void aoPlanar(EntityToggleGlideEvent evento) {
        // Only the start of gliding is cancelled, so an event that stops gliding always passes.
        if (evento.isGliding() && evento.getEntity() instanceof Player jogador
                && plugin.getCorridaManager().correndo(jogador)) {
            evento.setCancelled(true);
            jogador.sendActionBar(Component.text("Sem elitro aqui.", NamedTextColor.RED));
        }
    }

    @EventHandler(ignoreCancelled = true)
    public void aoLancarProjetil(ProjectileLaunchEvent evento) {
        // Blocking the throw stops pearls at launch, and aoTeleportar also blocks pearl teleports,
        // which covers a pearl already in flight when the race began.
        if (evento.getEntity() instanceof EnderPearl perola
                && perola.getShooter() instanceof Player jogador
                && plugin.getCorridaManager().correndo(jogador)) {
            evento.setCancelled(true);
            jogador.sendActionBar(Component.text(
                    "Sem perola dentro do desafio.", NamedTextColor.RED));
        }
    }

    /** Teleporte por pérola, fruta do coro ou modo espectador é bloqueado na corrida. */
    @EventHandler(ignoreCancelled = true)
    public void aoTeleportar(PlayerTeleportEvent evento) {
        if (!plugin.getCorridaManager().correndo(evento.getPlayer())) return;
        // Any other cause, such as PLUGIN or COMMAND teleports, is allowed through.
        switch (evento.getCause()) {
            case ENDER_PEARL, CHORUS_FRUIT, SPECTATE -> {
                evento.setCancelled(true);
                evento.getPlayer().sendActionBar(Component.text(
                        "Sem atalho: o desafio e a pe.", NamedTextColor.RED));
            }
            default -> { /* deixa passar */ }
        }
    }

    /** Fogo e lava devolvem ao checkpoint (se configurado), queda é ignorada e
     *  dano fatal devolve ao checkpoint, a não ser que a morte real esteja ativa. */
    @EventHandler(ignoreCancelled = true)
    public void aoTomarDano(EntityDamageEvent evento) {
        if (!(evento.getEntity() instanceof Player jogador)) return;
        // A null race means the player is not racing, and the damage is left untouched.
        Corrida corrida = plugin.getCorridaManager().de(jogador);
        if (corrida == null) return;

        boolean queimadura = evento.getCause() == EntityDamageEvent.DamageCause.FIRE
                || evento.getCause() == EntityDamageEvent.DamageCause.FIRE_TICK
                || evento.getCause() == EntityDamageEvent.DamageCause.LAVA
                || evento.getCause() == EntityDamageEvent.DamageCause.HOT_FLOOR;
        // The setting defaults to true, and any burn damage, however small, is cancelled and sends
        // the player back to the checkpoint.
        if (queimadura
                && plugin.getConfig().getBoolean("corrida.volta-por-queimadura", true)) {
            evento.setCancelled(true);
            plugin.getCorridaManager().devolverAoCheckpoint(corrida, jogador,
                    Component.text("Voce se queimou."));
            return;
        }

        // Dano de queda é ignorado durante a corrida.
        if (evento.getCause() == EntityDamageEvent.DamageCause.FALL) {
            evento.setCancelled(true);
            return;
        }

        // Com morte real ativada, o dano segue normalmente.
        if (plugin.getConfig().getBoolean("corrida.morte-real", false)) return;

        // Só o dano que mataria devolve ao checkpoint.
        if (evento.getFinalDamage() >= jogador.getHealth()) {
            evento.setCancelled(true);
            plugin.getCorridaManager().devolverAoCheckpoint(corrida, jogador,
                    Component.text("Voce nao aguentou."));
        }
    }

    // Morrer durante a corrida a encerra.
    @EventHandler
    public void aoMorrer(PlayerDeathEvent evento) {
        // Runs for every player death, racing or not; deciding whether a race exists is left to
        // encerrar.
        plugin.getCorridaManager().encerrar(evento.getEntity(), CorridaManager.Fim.MORREU);
    }

    @EventHandler
    public void aoSair(PlayerQuitEvent evento) {
        // Leaving the server ends any race with the SERVIDOR reason, so no race remains tied to a
        // player who is offline.
        plugin.getCorridaManager().encerrar(evento.getPlayer(), CorridaManager.Fim.SERVIDOR);
    }

    @EventHandler(ignoreCancelled = true)
    public void aoPerderFome(FoodLevelChangeEvent evento) {
        // Both loss and gain of food level are cancelled, which keeps hunger fixed for the whole
        // race.
        if (evento.getEntity() instanceof Player jogador
                && plugin.getCorridaManager().correndo(jogador)) {
            evento.setCancelled(true);
        }
    }

    @EventHandler(ignoreCancelled = true)
    public void aoLargarItem(PlayerDropItemEvent evento) {
        if (!plugin.getCorridaManager().correndo(evento.getPlayer())) return;
        evento.setCancelled(true);
        evento.getPlayer().sendActionBar(Component.text(
                "Nao da para largar itens no desafio.", NamedTextColor.RED));
    }

    // -------------------------------------------------------------- patrimônio

    @EventHandler(ignoreCancelled = true)
    public void aoQuebrar(BlockBreakEvent evento) {
        // protegido decides whether the edit is allowed; the same check guards block placement
        // below.
        if (protegido(evento.getBlock().getLocation(), evento.getPlayer())) {
            evento.setCancelled(true);
            evento.getPlayer().sendActionBar(Component.text(
                    "Isto faz parte de uma arena.", NamedTextColor.RED));
        }
    }

    @EventHandler(ignoreCancelled = true)
    public void aoColocar(BlockPlaceEvent evento) {
        if (protegido(evento.getBlock().getLocation(), evento.getPlayer())) {
            evento.setCancelled(true);
            evento.getPlayer().sendActionBar(Component.text(
                    "Isto faz parte de uma arena.", NamedTextColor.RED));
        }
    }

    /** Explosões não destroem blocos dentro de arenas. */
    @EventHandler(ignoreCancelled = true)
    public void aoExplodirEntidade(EntityExplodeEvent evento) {
        // The explosion itself still happens, but every block inside any arena is removed from its
        // damage list, so only blocks outside arenas are destroyed.
        evento.blockList().removeIf(bloco ->
                plugin.getArenaManager().em(bloco.getLocation()) != null);
    }

    @EventHandler(ignoreCancelled = true)
    public void aoExplodirBloco(BlockExplodeEvent evento) {
        // The same filtering applies to explosions caused by blocks rather than entities.
        evento.blockList().removeIf(bloco ->
                plugin.getArenaManager().em(bloco.getLocation()) != null);
    }

    /** Criaturas não nascem dentro de arenas, exceto por spawn CUSTOM. */
    @EventHandler(ignoreCancelled = true, priority = EventPriority.HIGH)
    public void aoNascerBicho(CreatureSpawnEvent evento) {
        // CUSTOM spawns are exempt, so code that spawns creatures directly can still place them in
        // an arena; the HIGH priority makes this run after listeners with lower priority.
        if (evento.getSpawnReason() == CreatureSpawnEvent.SpawnReason.CUSTOM) return;
        if (plugin.getArenaManager().em(evento.getLocation()) != null) {
            evento.setCancelled(true);
        }
    }

    /**
     * Outside any arena the answer is false; inside one, a racer is always blocked, and anyone
     * else is blocked unless they hold desafios.criar.
     */
    private boolean protegido(Location onde, Player jogador) {
        Arena arena = plugin.getArenaManager().em(onde);
        if (arena == null) return false;
        // Durante a corrida, nem quem tem desafios.criar mexe na arena.
        if (plugin.getCorridaManager().correndo(jogador)) return true;
        return !jogador.hasPermission("desafios.criar");
    }
}
