package com.soltelix.desafiosplugin.gerador;

import java.util.Locale;

import net.kyori.adventure.text.format.NamedTextColor;

/**
 * Niveis de dificuldade, cada um com rotulo, nivel numerico e cor.
 */
public enum Dificuldade {

    FACIL("Facil", 0, NamedTextColor.GREEN),
    NORMAL("Normal", 1, NamedTextColor.YELLOW),
    DIFICIL("Dificil", 2, NamedTextColor.GOLD),
    INSANO("Insano", 3, NamedTextColor.RED);

    private final String rotulo;
    /**
     * entre divides by 3, so nivel must stay within 0..3 to keep results between the two ends.
     */
    private final int nivel;
    private final NamedTextColor cor;

    Dificuldade(String rotulo, int nivel, NamedTextColor cor) {
        this.rotulo = rotulo;
        this.nivel = nivel;
        this.cor = cor;
    }

    public String rotulo() {
        return rotulo;
    }

    public int nivel() {
        return nivel;
    }

    public NamedTextColor cor() {
        return cor;
    }

    /** Interpola linear: {@code entre(2, 5)} = 2 no fácil, 5 no insano. */
    public int entre(int noFacil, int noInsano) {
        // Multiplying before dividing keeps precision, and the division truncates toward zero.
        // entre(30, 8) gives 30, 23, 16, 8; entre(4, 16) gives 4, 8, 12, 16.
        return noFacil + (noInsano - noFacil) * nivel / 3;
    }

    /** Tolerante a caixa: nome desconhecido vira o padrao, nao excecao. */
    public static Dificuldade porNome(String nome, Dificuldade padrao) {
        // A null name returns the default. The name is trimmed and uppercased, so " dificil "
        // matches DIFICIL.
        if (nome == null) return padrao;
        try {
            return valueOf(nome.trim().toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException e) {
            return padrao;
        }
    }
}
