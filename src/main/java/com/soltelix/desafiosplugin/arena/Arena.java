package com.soltelix.desafiosplugin.arena;

import java.util.List;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;

/**
 * Rooms line up along +Z from (x0, y0, z0). Each room has a largura x altura x comprimento
 * interior. A pit lies PROFUNDIDADE_POCO blocks below the floor.
 */
public record Arena(
        String id,
        String desafio,
        UUID mundo,
        long seed,
        int x0, int y0, int z0,
        int largura, int altura, int comprimento,
        List<String> tipos) {

    public static final int PROFUNDIDADE_POCO = 6;
    public static final int PORTICO_FUNDO = 3;
    public static final int LARGURA_PORTA = 3;
    public static final int ALTURA_PORTA = 3;

    /** Entrada, uma sala por tipo em ordem, e o premio no fim. */
    public int totalSalas() {
        // For example, 3 tipos gives 5 rooms: 0 is the entrance, 1 to 3 are the tipos, and 4 is
        // the prize.
        return tipos.size() + 2;
    }

    /** O que fica na sala {@code i}: 0 e a entrada, a ultima e o premio. */
    public String tipoDaSala(int i) {
        if (i <= 0) {
            return "entrada";
        }
        if (i > tipos.size()) {
            return "premio";
        }
        return tipos.get(i - 1);
    }

    public int indicePremio() {
        return totalSalas() - 1;
    }

    // Salas consecutivas ficam separadas por uma parede de um bloco.
    public int zInicio(int indice) {
        // With z0 = 100 and comprimento 10, room 2 spans z 122..131 and its dividing wall is at z
        // 121.
        return z0 + indice * (comprimento + 1);
    }

    public int zFim(int indice) {
        return zInicio(indice) + comprimento - 1;
    }

    public Caixa interior(int indice) {
        return new Caixa(x0, y0, zInicio(indice), x0 + largura - 1, y0 + altura - 1, zFim(indice));
    }

    public int centroX() {
        // This uses integer division. A largura of 7 gives x0 + 3, the true middle. An even
        // largura lands one block past the middle.
        return x0 + largura / 2;
    }

    /** A arena inteira, paredes e piso do poco incluidos. */
    public Caixa caixaTotal() {
        return new Caixa(x0 - 1, y0 - PROFUNDIDADE_POCO - 1, z0 - 1,
                x0 + largura, y0 + altura, zFim(totalSalas() - 1) + 1);
    }

    /** Vao da porta na parede logo antes da sala {@code indice}. */
    public Caixa portaAntesDe(int indice) {
        int z = zInicio(indice) - 1;
        int meio = centroX();
        // With LARGURA_PORTA 3, lado is 1, so the door spans centroX - 1 to centroX + 1.
        int lado = (LARGURA_PORTA - 1) / 2;
        return new Caixa(meio - lado, y0, z, meio + lado, y0 + ALTURA_PORTA - 1, z);
    }

    /** O portico do lado de fora da fachada, com {@link #PORTICO_FUNDO} de fundo. */
    public Caixa portico() {
        int meio = centroX();
        // The portico is 5 blocks wide and runs from z0 - 4 to z0 - 2. This leaves z0 - 1 free for
        // the front wall.
        return new Caixa(meio - 2, y0 - 1, z0 - 1 - PORTICO_FUNDO,
                meio + 2, y0 + ALTURA_PORTA, z0 - 2);
    }

    /** Onde instalar {@link Blocos#botaoDeParede}: dentro do portico. */
    public int[] posicaoBotao() {
        return new int[]{centroX() + (LARGURA_PORTA - 1) / 2, y0 + ALTURA_PORTA - 2, z0 - 2};
    }

    /** Placa de pressao no chao do portico. */
    public int[] posicaoPlaca() {
        return new int[]{centroX(), y0, z0 - 3};
    }

    /** Onde o jogador nasce: o checkpoint da entrada. */
    public Location spawn(World mundo) {
        return checkpoint(mundo, 0);
    }

    // Um checkpoint por sala, logo depois da porta, no eixo central.
    public Location checkpoint(World mundo, int indice) {
        // The +0.5 offsets center the player on the block. A yaw of 0 faces +Z, which points into
        // the arena.
        return new Location(mundo, centroX() + 0.5, y0, zInicio(indice) + 1.5, 0, 0);
    }

    // Indice da sala que contem o bloco, ou -1 fora da arena.
    public int salaEm(int x, int y, int z) {
        Caixa total = caixaTotal();
        // The portico lies outside caixaTotal, so it gives -1 here even though contem accepts it.
        if (!total.contem(x, y, z)) {
            return -1;
        }

        int relativo = z - z0;
        // The front wall (z0 - 1) counts as the entrance. Each dividing wall counts as the room
        // before it.
        if (relativo < 0) {
            return 0;
        }
        int indice = relativo / (comprimento + 1);
        return Math.min(indice, totalSalas() - 1);
    }

    public int salaEm(Location loc) {
        return salaEm(loc.getBlockX(), loc.getBlockY(), loc.getBlockZ());
    }

    /** Mesmo mundo da arena e dentro da caixa total ou do portico. */
    public boolean contem(Location loc) {
        if (loc.getWorld() == null || !loc.getWorld().getUID().equals(mundo)) {
            return false;
        }
        return caixaTotal().contem(loc) || portico().contem(loc);
    }

    public int alturaDeQueda() {
        // This is above the pit floor at y0 - 7, so a player standing at the bottom of an open pit
        // is below it.
        return y0 - 5;
    }
}
