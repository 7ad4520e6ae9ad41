package com.soltelix.desafiosplugin.corrida;

import com.soltelix.desafiosplugin.arena.Arena;
import com.soltelix.desafiosplugin.desafio.Desafio;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.kyori.adventure.bossbar.BossBar;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.potion.PotionEffect;

/**
 * Uma corrida em andamento. É estado puro; a lógica fica no {@code CorridaManager}.
 * O {@link #barra()} mostra o progresso do jogador nesta corrida.
 */
public final class Corrida {

    private final UUID jogador;
    private final Desafio desafio;
    private final Arena arena;
    private final Location voltarPara;
    private final GameMode modoAnterior;
    private final BossBar barra;
    private final Collection<PotionEffect> efeitosGuardados;
    private final boolean permitiaVoo;

    /**
     * The clock starts when the object is built, which is inside iniciar just before the teleport,
     * so the teleport and title count toward the time.
     */
    private final long inicio = System.currentTimeMillis();
    /**
     * Returned as-is and not copied, so generators write into it directly. It lives only as long
     * as this race.
     */
    private final Map<String, Object> estado = new HashMap<>();

    private int sala;
    private int mortes;
    private boolean avisouTempo;

    /** Efeitos que o jogador tinha quando a corrida começou; voltam no fim. */
    public Collection<PotionEffect> efeitosGuardados() {
        return efeitosGuardados;
    }

    /** Se o jogador podia voar antes da corrida. */
    public boolean permitiaVoo() {
        return permitiaVoo;
    }

    public Corrida(
            UUID jogador,
            Desafio desafio,
            Arena arena,
            Location voltarPara,
            GameMode modoAnterior,
            BossBar barra,
            Collection<PotionEffect> efeitosGuardados,
            boolean permitiaVoo
    ) {
        this.jogador = jogador;
        this.desafio = desafio;
        this.arena = arena;
        this.voltarPara = voltarPara;
        this.modoAnterior = modoAnterior;
        this.barra = barra;
        this.efeitosGuardados = efeitosGuardados;
        this.permitiaVoo = permitiaVoo;
    }

    public UUID jogador() {
        return jogador;
    }

    public Desafio desafio() {
        return desafio;
    }

    public Arena arena() {
        return arena;
    }

    public Location voltarPara() {
        return voltarPara;
    }

    public GameMode modoAnterior() {
        return modoAnterior;
    }

    public BossBar barra() {
        return barra;
    }

    /** Estado livre dos geradores (salas, plataformas, etc.). */
    public Map<String, Object> estado() {
        return estado;
    }

    public int sala() {
        return sala;
    }

    public void sala(int sala) {
        this.sala = sala;
    }

    public int mortes() {
        return mortes;
    }

    /**
     * Counts every return to a checkpoint, including falls below the arena, not only real deaths.
     */
    public void contarMorte() {
        this.mortes++;
    }

    public boolean avisouTempo() {
        return avisouTempo;
    }

    public void marcarAvisoDeTempo() {
        // One-way flag that is never reset, so the time warning fires at most once per race.
        this.avisouTempo = true;
    }

    public long tempoMs() {
        return System.currentTimeMillis() - inicio;
    }

    /** Segundos que ainda faltam, ou -1 se o desafio não tem tempo limite. */
    public long segundosRestantes() {
        if (!desafio.temTempoLimite()) return -1L;
        // Whole seconds, truncated. Example: with a 120 s limit and 45 500 ms elapsed, 120 - 45 =
        // 75. The result goes to zero or below once the limit is reached.
        return desafio.tempoLimite() - tempoMs() / 1000L;
    }

    /** Formata milissegundos como {@code mm:ss.d}. */
    public static String formatarTempo(long ms) {
        long total = ms / 1000L;
        // Example: 125 340 ms gives "02:05.3". Minutes do not wrap at 60, so 3 725 000 ms gives
        // "62:05.0".
        return String.format("%02d:%02d.%d", total / 60L, total % 60L, (ms % 1000L) / 100L);
    }
}
