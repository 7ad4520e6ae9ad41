/*
 * Runs each player's challenge from start to end. iniciar saves the player's prior state into a
 * Corrida, teleports them into the arena and strips their advantages. A repeating scheduler task
 * (tique) then checks every run for leaving the arena, falling, reaching new rooms, winning,
 * running out of time, and periodically strips flight and effects again. Per-room behaviour is
 * handed to the Gerador found for the current room's type, which receives a freshly built
 * Ambiente. encerrar is the single exit path that restores the player, vencer records the time and
 * hands out the prize, and ligar must be called before any run is ever checked.
 */
package com.soltelix.desafiosplugin.corrida;

import com.soltelix.desafiosplugin.DesafiosPlugin;
import com.soltelix.desafiosplugin.arena.Arena;
import com.soltelix.desafiosplugin.desafio.Desafio;
import com.soltelix.desafiosplugin.desafio.Premio;
import com.soltelix.desafiosplugin.gerador.Ambiente;
import com.soltelix.desafiosplugin.gerador.Gerador;
import com.soltelix.desafiosplugin.gerador.Geradores;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import net.kyori.adventure.bossbar.BossBar;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.title.Title;

import org.bukkit.Bukkit;
import org.bukkit.Color;
import org.bukkit.FireworkEffect;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.entity.Firework;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.FireworkMeta;
import org.bukkit.potion.PotionEffect;
import org.bukkit.scheduler.BukkitTask;

/**
 * Coração do plugin: controla quem está correndo o quê.
 *
 * <p>Um loop ({@value #PERIODO_EM_TICKS} ticks) percorre todas as corridas e,
 * para cada uma, consulta o gerador da sala em que o jogador está.</p>
 */
public final class CorridaManager {

    /** Por que uma corrida terminou; decide a mensagem e o que acontece com o jogador. */
    public enum Fim { VITORIA, DESISTIU, TEMPO, SAIU_DA_ARENA, MORREU, SERVIDOR }

    /** Quantos ticks entre as verificações. 2 ticks = 100ms. */
    private static final long PERIODO_EM_TICKS = 2L;

    private final DesafiosPlugin plugin;
    private final Recordes recordes;

    /** Uma corrida por jogador. */
    private final Map<UUID, Corrida> corridas = new HashMap<>();

    /**
     * Handle of the repeating task, null until ligar runs; desligar checks for that null before
     * cancelling.
     */
    private BukkitTask tarefa;
    /**
     * Incremented once per loop cycle; it throttles the boss-bar refresh to every fifth cycle and
     * is passed into each Ambiente.
     */
    private int tique;

    public CorridaManager(DesafiosPlugin plugin, Recordes recordes) {
        this.plugin = plugin;
        this.recordes = recordes;
    }

    public void ligar() {
        // The first run comes after PERIODO_EM_TICKS and repeats every PERIODO_EM_TICKS, so with 2
        // ticks tique runs ten times per second.
        tarefa = plugin.getServer().getScheduler().runTaskTimer(plugin, this::tique, PERIODO_EM_TICKS, PERIODO_EM_TICKS);
    }

    /** Encerra o loop e todas as corridas pendentes, devolvendo quem ainda está online. */
    public void desligar() {
        if (tarefa != null) tarefa.cancel();
        // Iterates over a copy of the keys because encerrar removes entries from corridas while
        // the loop is running.
        for (UUID id : new ArrayList<>(corridas.keySet())) {
            encerrar(id, Fim.SERVIDOR);
        }
    }

    /**
     * Returns null when the player has no run in progress.
     */
    public Corrida de(Player jogador) {
        return corridas.get(jogador.getUniqueId());
    }

    public boolean correndo(Player jogador) {
        return corridas.containsKey(jogador.getUniqueId());
    }

    /**
     * Um desafio por jogador, uma corrida por arena.
     * @return true se a corrida foi iniciada.
     */
    public boolean tentarIniciar(Player jogador, Desafio desafio, Arena arena) {
        if (correndo(jogador)) {
            jogador.sendMessage(Component.text(
                    "Voce ja esta num desafio. Use /desafio sair para abandonar.",
                    NamedTextColor.YELLOW
            ));
            return false;
        }
        // Linear scan over all runs to keep one run per arena, comparing arena ids rather than
        // Arena instances.
        for (Corrida outra : corridas.values()) {
            if (outra.arena().id().equals(arena.id())) {
                // The arena's current runner may be offline, in which case getPlayer gives null
                // and the message names "Alguem".
                Player quem = plugin.getServer().getPlayer(outra.jogador());
                jogador.sendMessage(Component.text(
                        (quem != null ? quem.getName() : "Alguem") + " esta correndo essa arena agora. Espere terminar.",
                        NamedTextColor.YELLOW
                ));
                return false;
            }
        }
        iniciar(jogador, desafio, arena);
        // iniciar returns nothing and can stop early when the arena world is not loaded, so
        // success is read back from the map.
        return correndo(jogador);
    }

    /**
     * Performs none of the busy checks from tentarIniciar; if the player already had a run, put
     * replaces it without calling encerrar.
     */
    public void iniciar(Player jogador, Desafio desafio, Arena arena) {
        World mundo = plugin.getServer().getWorld(arena.mundo());
        if (mundo == null) {
            jogador.sendMessage(Component.text("O mundo da arena nao esta carregado.", NamedTextColor.RED));
            return;
        }

        BossBar barra = BossBar.bossBar(
                Component.text(desafio.nome()),
                0f, BossBar.Color.YELLOW, BossBar.Overlay.PROGRESS
        );
        // The player's state is captured before the teleport and desarmar, so voltarPara, the game
        // mode, flight permission and the copied effects describe the player before the run;
        // rearmar restores them later.
        Corrida corrida = new Corrida(
                jogador.getUniqueId(), desafio, arena,
                jogador.getLocation(), jogador.getGameMode(), barra,
                List.copyOf(jogador.getActivePotionEffects()), jogador.getAllowFlight()
        );
        corridas.put(jogador.getUniqueId(), corrida);

        jogador.teleport(arena.spawn(mundo));
        aplicarModoDeJogo(jogador);
        desarmar(jogador);

        jogador.showBossBar(barra);
        jogador.showTitle(Title.title(
                Component.text(desafio.nome(), desafio.dificuldade().cor()),
                Component.text(desafio.etapas() + " etapas ate o premio"),
                Title.Times.times(Duration.ofMillis(300), Duration.ofSeconds(2), Duration.ofMillis(500))
        ));
        jogador.playSound(jogador.getLocation(), Sound.BLOCK_NOTE_BLOCK_PLING, 1f, 1.6f);

        // Fills the bar's name, progress and colour straight away, because the loop only refreshes
        // it every fifth cycle.
        atualizarBarra(corrida);
    }

    /**
     * Aventura por padrão: o jogador não pode quebrar nem colocar blocos.
     */
    private void aplicarModoDeJogo(Player jogador) {
        // A missing config key counts as true, so adventure mode is the default.
        if (plugin.getConfig().getBoolean("arena.modo-aventura", true)) {
            jogador.setGameMode(GameMode.ADVENTURE);
        } else if (jogador.getGameMode() == GameMode.CREATIVE || jogador.getGameMode() == GameMode.SPECTATOR) {
            // Sem aventura, ninguém começa em criativo ou espectador.
            jogador.setGameMode(GameMode.SURVIVAL);
        }
    }

    /** Tira efeitos de poção, voo, planador, montaria e fogo. Itens ficam onde estão. */
    private void desarmar(Player jogador) {
        // Works on a snapshot of the active effects, removing each one by its type.
        for (PotionEffect efeito : List.copyOf(jogador.getActivePotionEffects())) {
            jogador.removePotionEffect(efeito.getType());
        }
        jogador.setFlying(false);
        jogador.setAllowFlight(false);
        jogador.setGliding(false);
        if (jogador.getVehicle() != null) jogador.leaveVehicle();
        jogador.setFireTicks(0);
        jogador.setFallDistance(0f);
    }

    /** Devolve o modo de jogo, o voo e os efeitos guardados no início. */
    private void rearmar(Player jogador, Corrida corrida) {
        jogador.setGameMode(corrida.modoAnterior());
        jogador.setAllowFlight(corrida.permitiaVoo());
        for (PotionEffect efeito : corrida.efeitosGuardados()) {
            jogador.addPotionEffect(efeito);
        }
    }

    /**
     * @return false se o jogador não estava correndo nada.
     */
    public boolean encerrar(UUID id, Fim motivo) {
        // Removing the run first makes any later call for the same id return false, and lets tique
        // skip ids that vanish from its snapshot.
        Corrida corrida = corridas.remove(id);
        if (corrida == null) return false;

        Player jogador = plugin.getServer().getPlayer(id);
        World mundo = plugin.getServer().getWorld(corrida.arena().mundo());

        // Geradores limpam o que a sala deixou no mundo (blocos, entidades).
        if (jogador != null && mundo != null) {
            Gerador gerador = geradorDaSala(corrida);
            if (gerador != null) gerador.aoSair(ambiente(corrida, jogador, mundo, gerador));
        }

        // For an offline player the run is dropped, but nothing is restored because there is no
        // Player to act on.
        if (jogador == null) return true;

        jogador.hideBossBar(corrida.barra());
        rearmar(jogador, corrida);

        // A death skips the teleport back; every other ending, VITORIA included, returns the
        // player to voltarPara when it is set.
        if (motivo != Fim.MORREU && corrida.voltarPara() != null) {
            jogador.teleport(corrida.voltarPara());
        }

        switch (motivo) {
            case DESISTIU -> jogador.sendMessage(Component.text(
                    "Voce abandonou " + corrida.desafio().nome() + ".", NamedTextColor.YELLOW));
            // The room count is totalSalas - 1; for example, with 7 rooms a timeout in room 3
            // reads "Sala 3 de 6".
            case TEMPO -> jogador.sendMessage(Component.text(
                    "O tempo acabou em " + corrida.desafio().nome() + ". Sala "
                            + corrida.sala() + " de " + (corrida.arena().totalSalas() - 1) + ".",
                    NamedTextColor.RED));
            case SAIU_DA_ARENA -> jogador.sendMessage(Component.text(
                    "Voce saiu da arena; a corrida foi encerrada.", NamedTextColor.YELLOW));
            case MORREU -> jogador.sendMessage(Component.text(
                    "Voce morreu em " + corrida.desafio().nome() + ".", NamedTextColor.RED));
            case SERVIDOR -> jogador.sendMessage(Component.text(
                    "O servidor encerrou a sua corrida.", NamedTextColor.GRAY));
            // Prints nothing because vencer calls encerrar first and then sends its own title and
            // messages.
            case VITORIA -> { /* mensagem de vitória mora no caminho de vitória */ }
        }
        return true;
    }

    public boolean encerrar(Player jogador, Fim motivo) {
        return encerrar(jogador.getUniqueId(), motivo);
    }

    /** Volta ao checkpoint da sala atual e conta uma queda. */
    public void devolverAoCheckpoint(Corrida corrida, Player jogador, Component motivo) {
        // With the arena world unloaded nothing happens at all, not even the fall count.
        World mundo = plugin.getServer().getWorld(corrida.arena().mundo());
        if (mundo == null) return;

        corrida.contarMorte();
        jogador.setFireTicks(0);
        jogador.setFallDistance(0f);
        // Clears momentum so the player does not keep falling or sliding after the teleport.
        jogador.setVelocity(jogador.getVelocity().zero());
        jogador.teleport(corrida.arena().checkpoint(mundo, corrida.sala()));

        // Cura até 3 corações, sem passar da vida máxima.
        AttributeInstance maximo = jogador.getAttribute(Attribute.MAX_HEALTH);
        // For example, at 17 health with a maximum of 20 the new health is min(23, 20) = 20;
        // without the attribute, 20 is the cap.
        jogador.setHealth(Math.min(jogador.getHealth() + 6, maximo != null ? maximo.getValue() : 20));

        jogador.sendActionBar(motivo.color(NamedTextColor.RED));
        jogador.playSound(jogador.getLocation(), Sound.ENTITY_ITEM_BREAK, 0.8f, 0.8f);
    }

    private void tique() {
        tique++;
        // Copies the keys because encerrar removes entries during the loop; the null check skips
        // ids that are gone from the map after the snapshot.
        for (UUID id : new ArrayList<>(corridas.keySet())) {
            Corrida corrida = corridas.get(id);
            Player jogador = plugin.getServer().getPlayer(id);
            if (corrida == null) continue;

            if (jogador == null || !jogador.isOnline()) {
                encerrar(id, Fim.SERVIDOR);
                continue;
            }
            World mundo = plugin.getServer().getWorld(corrida.arena().mundo());
            if (mundo == null) {
                encerrar(id, Fim.SERVIDOR);
                continue;
            }

            Location onde = jogador.getLocation();

            // The arena bounds are checked before the fall height, so a position outside the arena
            // ends the run even when it is also below alturaDeQueda.
            if (!corrida.arena().contem(onde)) {
                encerrar(id, Fim.SAIU_DA_ARENA);
                continue;
            }
            if (onde.getY() < corrida.arena().alturaDeQueda()) {
                devolverAoCheckpoint(corrida, jogador, Component.text("Voce caiu."));
                continue;
            }

            // Entrar numa sala seguinte avança a corrida.
            int sala = corrida.arena().salaEm(onde);
            // Only forward moves count: walking back into an earlier room changes nothing, and
            // skipping rooms jumps straight to the index entered.
            if (sala > corrida.sala()) avancar(corrida, jogador, mundo, sala);

            // Checked right after advancing, so reaching the prize room wins in the same cycle,
            // before the generator tick and the time limit.
            if (corrida.sala() >= corrida.arena().indicePremio()) {
                vencer(corrida, jogador);
                continue;
            }

            Gerador gerador = geradorDaSala(corrida);
            if (gerador != null) {
                gerador.tick(ambiente(corrida, jogador, mundo, gerador));
            }

            // Example: a 120 s limit with 95 s elapsed leaves 25 s, which is at or under the
            // default 30 s warning, so the title is shown once and avisouTempo blocks repeats.
            if (corrida.desafio().temTempoLimite()) {
                long faltam = corrida.segundosRestantes();
                if (faltam <= 0) {
                    encerrar(id, Fim.TEMPO);
                    continue;
                }
                int aviso = plugin.getConfig().getInt("corrida.aviso-tempo-segundos", 30);
                if (faltam <= aviso && !corrida.avisouTempo()) {
                    corrida.marcarAvisoDeTempo();
                    jogador.showTitle(Title.title(Component.empty(),
                            Component.text(faltam + " segundos!", NamedTextColor.RED)));
                    jogador.playSound(onde, Sound.BLOCK_NOTE_BLOCK_BASS, 1f, 0.6f);
                }
            }

            // With a 2-tick period, every fifth cycle is every 10 ticks, about twice per second.
            if (tique % 5 == 0) {
                atualizarBarra(corrida);
                // A cada 5 ciclos reforça: sem voo e sem efeitos de poção.
                if (jogador.getAllowFlight()) {
                    jogador.setFlying(false);
                    jogador.setAllowFlight(false);
                }
                for (PotionEffect efeito : List.copyOf(jogador.getActivePotionEffects())) {
                    jogador.removePotionEffect(efeito.getType());
                }
            }
        }
    }

    /**
     * aoSair must run before sala(novaSala), because ambiente reads corrida.sala() and would
     * otherwise give the old generator the new room's interior and seed.
     */
    private void avancar(Corrida corrida, Player jogador, World mundo, int novaSala) {
        Gerador anterior = geradorDaSala(corrida);
        if (anterior != null) anterior.aoSair(ambiente(corrida, jogador, mundo, anterior));

        corrida.sala(novaSala);
        // The prize room gets no entry message and no generator; the check in tique right after
        // this call triggers vencer.
        if (novaSala >= corrida.arena().indicePremio()) return;

        Gerador atual = geradorDaSala(corrida);
        String nome = atual != null ? atual.nome() : corrida.arena().tipoDaSala(novaSala);
        // Two rooms are left out of the stage count; for example, with 7 rooms, entering room 3
        // shows "Etapa 3/5".
        jogador.sendMessage(Component.text(
                "Etapa " + novaSala + "/" + (corrida.arena().totalSalas() - 2) + " — " + nome,
                NamedTextColor.AQUA));
        jogador.playSound(jogador.getLocation(), Sound.BLOCK_NOTE_BLOCK_BELL, 0.7f, 1.4f);
        if (atual != null) atual.aoEntrar(ambiente(corrida, jogador, mundo, atual));
    }

    private void vencer(Corrida corrida, Player jogador) {
        // The time is read once, so the record, the title, the chat line and the broadcast all
        // show the same value.
        long tempo = corrida.tempoMs();
        boolean recorde = recordes.registrar(
                corrida.desafio().id(), jogador.getUniqueId(), jogador.getName(),
                tempo, corrida.mortes());

        // The prize is given before encerrar teleports the player back, so items that do not fit
        // drop where the player stands inside the arena.
        entregarPremio(corrida.desafio().premio(), jogador);
        encerrar(jogador, Fim.VITORIA);

        jogador.showTitle(Title.title(
                Component.text("Desafio vencido!", NamedTextColor.GOLD),
                Component.text(Corrida.formatarTempo(tempo) + " · " + corrida.mortes() + " queda(s)"),
                Title.Times.times(Duration.ofMillis(300), Duration.ofSeconds(3), Duration.ofMillis(600))
        ));
        jogador.sendMessage(Component.text(
                corrida.desafio().nome() + " — " + Corrida.formatarTempo(tempo)
                        + ", " + corrida.mortes() + " queda(s).", NamedTextColor.GOLD));
        if (recorde) {
            // posicao rebuilds the full ranking, so the position reflects the time that registrar
            // just saved.
            int posicao = recordes.posicao(corrida.desafio().id(), jogador.getUniqueId());
            jogador.sendMessage(Component.text(
                    "Novo recorde seu. Posicao " + posicao + " no ranking.", NamedTextColor.GREEN));
        }
        jogador.playSound(jogador.getLocation(), Sound.UI_TOAST_CHALLENGE_COMPLETE, 1f, 1f);
        fogos(jogador);

        // A missing config key counts as true, so wins are announced by default.
        if (plugin.getConfig().getBoolean("corrida.anunciar-vitoria", true)) {
            plugin.getServer().broadcast(Component.text(
                    jogador.getName() + " venceu " + corrida.desafio().nome()
                            + " em " + Corrida.formatarTempo(tempo) + ".",
                    NamedTextColor.GOLD));
        }
    }

    private void entregarPremio(Premio premio, Player jogador) {
        // A blank prize message is skipped rather than sent as an empty line.
        if (!premio.mensagem().isBlank()) {
            jogador.sendMessage(Component.text(premio.mensagem(), NamedTextColor.YELLOW));
        }
        if (premio.xp() > 0) jogador.giveExp(premio.xp());
        for (ItemStack item : premio.itens()) {
            // O que não couber no inventário cai aos pés do jogador.
            Map<Integer, ItemStack> sobra = jogador.getInventory().addItem(item.clone());
            for (ItemStack resto : sobra.values()) {
                jogador.getWorld().dropItemNaturally(jogador.getLocation(), resto);
            }
        }
        for (String comando : premio.comandos()) {
            // Every occurrence of %jogador% becomes the player's name, and the command runs as the
            // console.
            String pronto = comando.replace("%jogador%", jogador.getName());
            // A failing command is logged, and the remaining commands still run.
            try {
                Bukkit.dispatchCommand(Bukkit.getConsoleSender(), pronto);
            } catch (RuntimeException e) {
                plugin.getLogger().warning("Comando de premio falhou: '" + pronto + "': " + e.getMessage());
            }
        }
    }

    private void fogos(Player jogador) {
        Random rnd = new Random();
        for (int i = 0; i < 3; i++) {
            // The three launches are delayed by 0, 12 and 24 ticks; each checks isOnline first
            // because the player may leave in between.
            plugin.getServer().getScheduler().runTaskLater(plugin, () -> {
                if (!jogador.isOnline()) return;
                jogador.getWorld().spawn(jogador.getLocation(), Firework.class, foguete -> {
                    FireworkMeta meta = foguete.getFireworkMeta();
                    meta.addEffect(FireworkEffect.builder()
                            .withColor(Color.fromRGB(rnd.nextInt(0xFFFFFF)))
                            .with(FireworkEffect.Type.BALL_LARGE)
                            .withFlicker()
                            .build());
                    meta.setPower(1);
                    foguete.setFireworkMeta(meta);
                });
            }, 12L * i);
        }
    }

    private void atualizarBarra(Corrida corrida) {
        Arena arena = corrida.arena();
        // Example: 7 rooms give 5 stages, and room 2 gives progress 0.4; the max keeps the divisor
        // at least 1 when there are two rooms or fewer.
        int etapas = Math.max(1, arena.totalSalas() - 2);
        // The clamp caps progress at 1, since the room index can pass the stage count, as in room
        // 6 of 7, which gives 1.2.
        float progresso = Math.clamp((float) corrida.sala() / etapas, 0f, 1f);
        // With a time limit the bar shows whole seconds remaining, converted to ms and floored at
        // zero; otherwise it shows elapsed time.
        String tempo = corrida.desafio().temTempoLimite()
                ? Corrida.formatarTempo(Math.max(0, corrida.segundosRestantes()) * 1000L)
                : Corrida.formatarTempo(corrida.tempoMs());

        corrida.barra().name(Component.text(
                corrida.desafio().nome() + " · etapa " + Math.min(corrida.sala(), etapas)
                        + "/" + etapas + " · " + tempo));
        corrida.barra().progress(progresso);
        // Turns red under a fixed 30 seconds remaining, independent of the
        // corrida.aviso-tempo-segundos setting.
        corrida.barra().color(corrida.desafio().temTempoLimite() && corrida.segundosRestantes() < 30
                ? BossBar.Color.RED : BossBar.Color.YELLOW);
    }

    /** Gerador do tipo da sala atual, ou null se não houver. */
    private Gerador geradorDaSala(Corrida corrida) {
        // Looks up the current room's type string in Geradores.
        return Geradores.porId(corrida.arena().tipoDaSala(corrida.sala()));
    }

    private Ambiente ambiente(Corrida corrida, Player jogador, World mundo, Gerador gerador) {
        int indice = corrida.sala();
        // A new Ambiente is built on every call; its Random is seeded from the arena seed and the
        // room index, so the same arena and room always yield the same sequence, as in seed 10 and
        // room 2 giving 312.
        return new Ambiente(
                plugin, mundo, corrida.arena(), indice,
                corrida.arena().interior(indice),
                corrida.desafio().dificuldade(),
                corrida,
                jogador,
                tique,
                new Random(corrida.arena().seed() * 31L + indice)
        );
    }

    /** Cópia das corridas em andamento. */
    public List<Corrida> emAndamento() {
        // Returns an unmodifiable snapshot, so callers cannot change the live map through it.
        return List.copyOf(corridas.values());
    }
}
