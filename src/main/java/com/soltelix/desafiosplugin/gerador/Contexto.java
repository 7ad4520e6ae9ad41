package com.soltelix.desafiosplugin.gerador;

import com.soltelix.desafiosplugin.arena.Arena;
import com.soltelix.desafiosplugin.arena.Caixa;
import com.soltelix.desafiosplugin.arena.Molde;

import java.util.List;
import java.util.Random;
import java.util.function.Consumer;

import org.bukkit.World;

/**
 * Tudo o que um gerador precisa pra construir sua sala: o molde pra onde
 * escrever, o recorte do interior, coordenadas convenientes, o rng
 * reprodutivel por sala e uma dificuldade.
 *
 * <p>Para sortear, use {@link #rnd()} ou {@link #rndDe(String)}, que dependem
 * so da seed da arena e do indice da sala.</p>
 *
 * <p>{@link #depois} guarda acoes pra rodar <b>depois</b> que o molde foi
 * construido.</p>
 */
public record Contexto(
        Molde molde,
        Arena arena,
        int indice,
        Caixa interior,
        Dificuldade dificuldade,
        Random rnd,
        List<Consumer<World>> depois) {

    public int pisoY() {
        return interior.y1();
    }

    /** O bloco sob o interior, onde o jogador pisa. */
    public int blocoPisoY() {
        return interior.y1() - 1;
    }

    public int tetoY() {
        return interior.y2();
    }

    public int centroX() {
        return arena.centroX();
    }

    public int zEntrada() {
        return interior.z1();
    }

    public int zSaida() {
        return interior.z2();
    }

    /** Fundo do poco: seis blocos abaixo do bloco do piso. */
    public int fundoPocoY() {
        // Example: with y1 = 64 the floor block is at 63 and the bottom is at 57.
        return interior.y1() - 1 - Arena.PROFUNDIDADE_POCO;
    }

    /** Registra algo pra rodar depois que o molde foi construido. */
    public void aposConstruir(Consumer<World> acao) {
        // Actions run only after the mold is built. The list belongs to whoever created the
        // Contexto.
        depois.add(acao);
    }

    /**
     * Both ends are inclusive: (2, 5) calls nextInt(4) and yields 2..5. max must be >= min,
     * otherwise nextInt throws.
     */
    public int sorteio(int minimoInclusive, int maximoInclusive) {
        return minimoInclusive + rnd.nextInt(maximoInclusive - minimoInclusive + 1);
    }

    /** rng reprodutivel por sala+etiqueta. */
    public Random rndDe(String etiqueta) {
        // This stream is independent of rnd, so draws from rnd never shift it. The formula must
        // match Ambiente.rndDe.
        return new Random(arena.seed() * 31L + indice * 8191L + etiqueta.hashCode());
    }
}
