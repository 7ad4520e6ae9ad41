package com.soltelix.desafiosplugin.desafio;

import com.soltelix.desafiosplugin.gerador.Dificuldade;

import java.util.List;

/**
 * Um desafio do config.yml. O <b>nome</b> eh o que o jogador ve; o <b>id</b>
 * eh a chave da secao no YAML, em minusculas.
 */
public record Desafio(
        String id,
        String nome,
        Dificuldade dificuldade,
        int etapas,
        int tempoLimite,                 // 0 = sem tempo limite
        List<String> tipos,              // ids de gerador validos
        Premio premio) {

    /**
     * The manager clamps tempo-limite to at least 0, so only a positive value means a real limit.
     */
    public boolean temTempoLimite() {
        return tempoLimite > 0;
    }
}
