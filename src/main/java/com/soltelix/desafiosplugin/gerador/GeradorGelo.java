package com.soltelix.desafiosplugin.gerador;

import com.soltelix.desafiosplugin.arena.Blocos;
import com.soltelix.desafiosplugin.arena.Caixa;
import com.soltelix.desafiosplugin.arena.Molde;

import java.util.Random;

import org.bukkit.Material;

/**
 * <b>Pista de Gelo</b>: caminho serpenteante de gelo azul por cima de uma
 * camada de neve em po no fundo do poco, com pilares de gelo compactado como
 * obstaculos e lanternas no teto.
 */
public final class GeradorGelo implements Gerador {

    @Override
    public String id() {
        return "gelo";
    }

    @Override
    public String nome() {
        return "Pista de Gelo";
    }

    @Override
    public boolean aceita(Dificuldade dificuldade) {
        return true;
    }

    @Override
    public boolean pisoSolido() {
        return false; // a pista nao cobre o piso inteiro da sala
    }

    @Override
    public void construir(Contexto ctx) {
        Molde molde = ctx.molde();
        Caixa sala = ctx.interior();
        Random rnd = ctx.rnd();
        int y = ctx.blocoPisoY();

        // A powder snow layer one block above the bottom of the pit, spanning the whole room.
        molde.preencher(new Caixa(sala.x1(), ctx.fundoPocoY() + 1, sala.z1(),
                sala.x2(), ctx.fundoPocoY() + 1, sala.z2()),
                Material.POWDER_SNOW);

        // Gives 7, 6, 4 or 2 blocks of track width.
        int largura = ctx.dificuldade().entre(7, 2); // pista larga no facil
        int x = ctx.centroX();
        int[] centros = new int[sala.comprimento()];
        int[] larguras = new int[sala.comprimento()];

        // Example: room width 9 gives (4 + 3) / 2 = 3. There are always at least 3 rows at each
        // end.
        int zonaPonta = Math.max(3, (sala.largura() / 2 + 3) / 2);
        for (int z = ctx.zEntrada(); z <= ctx.zSaida(); z++) {
            boolean ponta = z <= ctx.zEntrada() + zonaPonta - 1
                    || z >= ctx.zSaida() - zonaPonta + 1;
            if (ponta) {
                // In the end zones the path moves back toward the centre by at most 2 blocks per
                // row, so entry and exit line up with the room's axis.
                x += Math.clamp(ctx.centroX() - x, -2, 2);
            } else {
                // In the middle it drifts by -1, 0 or +1, clamped so half the width stays inside
                // the room.
                x = Math.clamp(x + rnd.nextInt(3) - 1,
                        sala.x1() + largura / 2, sala.x2() - largura / 2);
            }
            // Ends are at least 5 wide so the player can get on and off the track.
            int larguraAqui = ponta ? Math.max(5, largura) : largura;
            centros[z - ctx.zEntrada()] = x;
            larguras[z - ctx.zEntrada()] = larguraAqui;
            // An even width loses one block: 2 gives a radius of 0 (1 block), and 6 gives 5
            // blocks.
            int raio = (larguraAqui - 1) / 2;
            for (int px = x - raio; px <= x + raio; px++) {
                if (px < sala.x1() || px > sala.x2()) continue;
                molde.por(px, y, z, Material.BLUE_ICE);
            }
        }

        obstaculos(ctx, molde, rnd, centros, larguras);

        decorar(ctx, molde, sala);
    }

    /**
     * Pilares de gelo compactado na borda da pista, so onde ela tem ao menos
     * tres blocos de largura.
     */
    private void obstaculos(Contexto ctx, Molde molde, Random rnd, int[] centros, int[] larguras) {
        int quantos = ctx.dificuldade().entre(0, 10);
        for (int i = 0; i < quantos; i++) {
            // Picks from rows 3..length-4, away from the ends. Needs at least 4 rows, otherwise
            // index 3 is out of bounds.
            int indice = 3 + rnd.nextInt(Math.max(1, centros.length - 6)); // nunca na borda de entrada/saida
            // A pillar goes only on a track at least 3 wide, so it never blocks the whole row.
            if (larguras[indice] < 3) continue;                            // nunca fecha a ponte por inteiro
            int raio = (larguras[indice] - 1) / 2;
            // The pillar goes on one edge of the track, chosen at random.
            int x = centros[indice] + (rnd.nextBoolean() ? raio : -raio);
            int z = ctx.zEntrada() + indice;
            for (int y = ctx.pisoY(); y < ctx.pisoY() + 3; y++) {          // 3 de tal forma que nao seja possivel pular e passar direto
                molde.por(x, y, z, Material.PACKED_ICE);
            }
        }
    }

    /** Teto: lanternas do mar nas laterais e lanternas penduradas no eixo. */
    private void decorar(Contexto ctx, Molde molde, Caixa sala) {
        for (int z = sala.z1(); z <= sala.z2(); z += 3) {
            molde.por(sala.x1(), ctx.tetoY(), z, Material.SEA_LANTERN);
            molde.por(sala.x2(), ctx.tetoY(), z, Material.SEA_LANTERN);
            // With a step of 3, only even z values get a lantern, so the axis has one every 6
            // blocks.
            if (z % 2 == 0) {
                molde.por(ctx.centroX(), ctx.tetoY(), z, Blocos.lanternaPendurada());
            }
        }
    }
}
