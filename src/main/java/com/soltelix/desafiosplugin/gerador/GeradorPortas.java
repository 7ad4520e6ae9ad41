package com.soltelix.desafiosplugin.gerador;

import com.soltelix.desafiosplugin.arena.Blocos;
import com.soltelix.desafiosplugin.arena.Caixa;
import com.soltelix.desafiosplugin.arena.Molde;

import java.util.List;
import java.util.Random;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.Material;
import org.bukkit.block.BlockFace;

/**
 * Sala das Portas: paredes atravessadas por 3 portas cada. Só uma leva em frente —
 * as outras dão num poço com areia das almas no fundo. A cor pintada no chão antes de
 * cada parede é a mesma da lã acima da porta certa.
 *
 *  - FACIL:   pista larga no centro, com lanterna pendurada.
 *  - NORMAL:  pista larga no centro.
 *  - DIFICIL: pista de um bloco só, no centro.
 *  - INSANO:  pista de um bloco só, encostada numa parede lateral.
 */
public final class GeradorPortas implements Gerador {

    /** Lã que marca portas e pistas, com o nome da cor. */
    private record Cor(Material la, String nome) {}

    /**
     * outraCor needs at least two distinct wools here, or its loop never ends.
     */
    private static final Cor[] CORES = {
            new Cor(Material.RED_WOOL, "vermelho"), new Cor(Material.BLUE_WOOL, "azul"),
            new Cor(Material.YELLOW_WOOL, "amarelo"), new Cor(Material.LIME_WOOL, "verde"),
            new Cor(Material.PURPLE_WOOL, "roxo"), new Cor(Material.ORANGE_WOOL, "laranja")};

    private static final int PORTAS_POR_PAREDE = 3;

    @Override public String id() { return "portas"; }

    @Override public String nome() { return "Sala das Portas"; }

    @Override public boolean aceita(Dificuldade dificuldade) { return true; }

    @Override
    public void construir(Contexto ctx) {
        Molde molde = ctx.molde();
        Caixa sala = ctx.interior();
        Random rnd = ctx.rnd();

        // Quantas paredes, espaçadas ao longo da sala.
        int camadas = ctx.dificuldade().entre(1, 3);
        // For example, length 30 with 3 walls gives a spacing of 7. Length 18 gives 4, which is
        // too short, so it becomes max(1, 14 / 5) = 2 walls with a spacing of 6.
        int espaco = sala.comprimento() / (camadas + 1);
        if (espaco < 5) { // sala curta: menos paredes
            camadas = Math.max(1, (sala.comprimento() - 4) / 5);
            espaco = sala.comprimento() / (camadas + 1);
        }
        Material parede = Material.POLISHED_DEEPSLATE;

        for (int camada = 0; camada < camadas; camada++) {
            int zParede = sala.z1() + espaco * (camada + 1);
            // Each wall occupies zParede to zParede + 2, and at least one free row must remain
            // before z2.
            if (zParede + 2 > sala.z2() - 1) break; // a parede não cabe antes do fim da sala

            // The index of the correct door is 0 to 2, matched against p below.
            int certa = rnd.nextInt(PORTAS_POR_PAREDE);
            Cor corCerta = CORES[rnd.nextInt(CORES.length)];

            // Parede de 3 blocos de espessura.
            molde.preencher(new Caixa(sala.x1(), ctx.pisoY(), zParede, sala.x2(), ctx.tetoY(), zParede), parede);
            molde.preencher(new Caixa(sala.x1(), ctx.pisoY(), zParede + 1, sala.x2(), ctx.tetoY(), zParede + 1), parede);
            molde.preencher(new Caixa(sala.x1(), ctx.pisoY(), zParede + 2, sala.x2(), ctx.tetoY(), zParede + 2), parede);

            for (int p = 0; p < PORTAS_POR_PAREDE; p++) {
                // The doors split the width into quarters. For example, x1 0 with width 12 gives x
                // = 3, 6 and 9.
                int x = sala.x1() + sala.largura() * (p + 1) / (PORTAS_POR_PAREDE + 1);
                boolean ehCerta = p == certa;
                // A porta certa leva a cor da pista; as erradas, outra cor qualquer.
                Cor corPorta = ehCerta ? corCerta : outraCor(corCerta, rnd);

                // Vão de 2 de altura, com a lã da cor da porta em cima.
                molde.preencher(new Caixa(x, ctx.pisoY(), zParede, x, ctx.pisoY() + 1, zParede), Material.AIR);
                molde.por(x, ctx.pisoY() + 2, zParede, corPorta.la());

                // Miolo da parede.
                molde.preencher(new Caixa(x, ctx.pisoY(), zParede + 1, x, ctx.pisoY() + 1, zParede + 1), Material.AIR);

                // Saída da porta: a certa atravessa a parede; as outras despencam.
                if (ehCerta) {
                    // Only the correct door opens the third layer. A wrong door lets the player
                    // into the middle layer, where the shaft is.
                    molde.preencher(new Caixa(x, ctx.pisoY(), zParede + 2, x, ctx.pisoY() + 1, zParede + 2), Material.AIR);
                } else {
                    // Poço até fundoPocoY, com areia das almas no fundo.
                    molde.preencher(new Caixa(x, ctx.fundoPocoY() + 1, zParede + 1, x, ctx.blocoPisoY(), zParede + 1), Material.AIR);
                    // The shaft runs from blocoPisoY down to just above fundoPocoY, with the soul
                    // sand taking that last block.
                    molde.por(x, ctx.fundoPocoY(), zParede + 1, Material.SOUL_SAND);
                }
            }

            pista(ctx, molde, sala, zParede, corCerta, rnd);
        }

        placaDeEntrada(ctx, molde, sala);
    }

    /** Pinta no chão, antes da parede, a cor da porta certa. */
    private void pista(Contexto ctx, Molde molde, Caixa sala, int zParede, Cor cor, Random rnd) {
        // Going back 2 blocks puts the 3x3 strip, which spans zPista ± 1, on rows zParede - 3 to
        // zParede - 1, right up against the wall.
        int zPista = zParede - 2; // dois blocos antes da parede
        // The clamp keeps zPista - 1 from going behind z1 in short rooms.
        if (zPista <= sala.z1()) zPista = sala.z1() + 1;
        switch (ctx.dificuldade()) {
            case FACIL, NORMAL -> {
                // Faixa larga no centro; no FACIL, com lanterna pendurada.
                for (int x = ctx.centroX() - 1; x <= ctx.centroX() + 1; x++)
                    for (int z = zPista - 1; z <= zPista + 1; z++)
                        molde.por(x, ctx.blocoPisoY(), z, cor.la());
                if (ctx.dificuldade() == Dificuldade.FACIL)
                    molde.por(ctx.centroX(), ctx.tetoY(), zPista, Blocos.lanternaPendurada());
            }
            case DIFICIL -> // faixa estreita, no centro — mais difícil de ler de relance
                    molde.por(ctx.centroX(), ctx.blocoPisoY(), zPista, cor.la());
            case INSANO -> {
                // Faixa estreita encostada na parede lateral — é preciso procurar.
                int x = rnd.nextBoolean() ? sala.x1() : sala.x2();
                molde.por(x, ctx.blocoPisoY(), zPista, cor.la());
            }
        }
    }

    private void placaDeEntrada(Contexto ctx, Molde molde, Caixa sala) {
        int x = ctx.centroX() - 2;
        int y = ctx.pisoY() + 1;
        int z = sala.z1();
        // The sign sits on the entry row z1, two blocks left of centre, facing south.
        molde.por(x, y, z, Blocos.placaDeParede(BlockFace.SOUTH));
        // O texto só é escrito depois que o molde foi colocado no mundo.
        ctx.aposConstruir(mundo -> Blocos.escrever(mundo, x, y, z, List.of(
                Component.text("A cor do chao", NamedTextColor.BLACK),
                Component.text("abre a porta.", NamedTextColor.BLACK),
                Component.text("As outras", NamedTextColor.BLACK),
                Component.text("nao tem chao.", NamedTextColor.BLACK))));
    }

    /**
     * Wrong doors may share a colour with one another, just never with the correct door.
     */
    private Cor outraCor(Cor evitar, Random rnd) {
        Cor escolhida;
        do {
            escolhida = CORES[rnd.nextInt(CORES.length)];
        } while (escolhida.la() == evitar.la());
        return escolhida;
    }
}
