package com.soltelix.desafiosplugin.gerador;

import com.soltelix.desafiosplugin.DesafiosPlugin;
import com.soltelix.desafiosplugin.arena.Arena;
import com.soltelix.desafiosplugin.arena.Caixa;
import com.soltelix.desafiosplugin.corrida.Corrida;

import java.util.Random;

import org.bukkit.World;
import org.bukkit.entity.Player;

/**
 * O que um gerador precisa pra se <b>animar</b> depois que a sala esta pronta:
 * a arena, o recorte da propria sala, o jogador e o {@code tick} atual.
 * {@link #rndDe(String)} da um Random reprodutivel por sala, mas diferente
 * entre salas.
 */
public record Ambiente(
        DesafiosPlugin plugin,
        World mundo,
        Arena arena,
        int indice,
        Caixa interior,
        Dificuldade dificuldade,
        Corrida corrida,
        Player jogador,
        int tick,
        Random rnd) {

    public int pisoY() {
        return interior.y1();
    }

    public int centroX() {
        return arena.centroX();
    }

    /**
     * Prefixing the room index keeps state from different rooms apart. Room 2 with "x" gives
     * "2:x".
     */
    public String chaveEstado(String nome) {
        return indice + ":" + nome;
    }

    /**
     * Same formula as Contexto.rndDe. The same label therefore draws the same sequence at build
     * time and during animation, which GeradorDardos relies on.
     */
    public Random rndDe(String etiqueta) {
        return new Random(arena.seed() * 31L + indice * 8191L + etiqueta.hashCode());
    }
}
