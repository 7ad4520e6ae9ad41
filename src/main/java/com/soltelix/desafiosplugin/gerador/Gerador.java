package com.soltelix.desafiosplugin.gerador;

/**
 * Gerador de sala: olha o {@link Contexto} e escreve o design no molde em
 * {@link #construir}; os ganchos {@link #aoEntrar}, {@link #tick} e
 * {@link #aoSair} animam a sala enquanto o jogador passa por ela.
 */
public interface Gerador {

    String id();

    String nome();

    boolean aceita(Dificuldade dificuldade);

    /**
     * Se a sala tem piso solido. Default: sim.
     */
    default boolean pisoSolido() {
        // Return false when the room does not fill its whole floor, as GeradorGelo does.
        return true;
    }

    /**
     * Writes only into the mold. Anything that needs the built world goes through
     * ctx.aposConstruir.
     */
    void construir(Contexto ctx);

    default void aoEntrar(Ambiente amb) {}

    default void tick(Ambiente amb) {}

    default void aoSair(Ambiente amb) {}
}
