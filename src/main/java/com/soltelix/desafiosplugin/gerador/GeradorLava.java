package com.soltelix.desafiosplugin.gerador;

import com.soltelix.desafiosplugin.arena.Blocos;
import com.soltelix.desafiosplugin.arena.Caixa;
import com.soltelix.desafiosplugin.arena.Molde;

import java.util.Random;

import org.bukkit.Material;

/**
 * Travessia sobre um rio de lava. Uma trilha sinuosa de netherrack e blackstone cruza a sala;
 * fora dela o chão é lava.
 *
 * <p>A largura da trilha, a chance de blocos de magma e a chance de <i>vãos</i> (fora do fácil)
 * seguem a dificuldade.
 */
public final class GeradorLava implements Gerador {

    @Override
    public String id() {
        return "lava";
    }

    @Override
    public String nome() {
        return "Rio de Lava";
    }

    @Override
    public boolean aceita(Dificuldade dificuldade) {
        return true;
    }

    @Override
    public void construir(Contexto ctx) {
        Molde molde = ctx.molde();
        Caixa sala = ctx.interior();
        Random rng = ctx.rnd();

        int y = ctx.blocoPisoY();
        // A camada do piso inteira vira lava.
        molde.preencher(new Caixa(sala.x1(), y, sala.z1(), sala.x2(), y, sala.z2()), Material.LAVA);
        // Fundo de blackstone sob a lava.
        molde.preencher(
                new Caixa(sala.x1(), y - 1, sala.z1(), sala.x2(), y - 1, sala.z2()), Material.BLACKSTONE);

        int largura = ctx.dificuldade().entre(3, 1); // largura da trilha
        int chanceMagma = ctx.dificuldade().entre(0, 30); // % de blocos de magma
        int chanceVao = ctx.dificuldade() == Dificuldade.FACIL ? 0 : ctx.dificuldade().entre(0, 25);

        // Nas pontas (entrada e saída) a trilha volta ao centro, fica larga e não tem vãos nem magma.
        int zonaPonta = Math.max(3, (sala.largura() / 2 + 3) / 2);
        int x = ctx.centroX();
        int semVaoDesde = 0;
        for (int z = ctx.zEntrada(); z <= ctx.zSaida(); z++) {
            boolean ponta = z <= ctx.zEntrada() + zonaPonta - 1 || z >= ctx.zSaida() - zonaPonta + 1;
            if (ponta) {
                // The trail returns toward centroX by at most 2 blocks per row.
                x += Math.clamp(ctx.centroX() - x, -2, 2);
            } else {
                // The trail drifts by -1, 0 or +1 per row and is kept one block inside the side
                // walls.
                x = Math.clamp(x + rng.nextInt(3) - 1, sala.x1() + 1, sala.x2() - 1);
            }
            int larguraAqui = ponta ? Math.max(3, largura) : largura;

            // A gap leaves one row of lava. It needs at least two built rows since the last gap,
            // so gaps never follow each other.
            boolean vao = !ponta && semVaoDesde >= 2 && rng.nextInt(100) < chanceVao;
            if (vao) {
                semVaoDesde = 0;
                continue;
            }
            semVaoDesde++;

            // Even widths round down: a width of 2 gives radius 0, a single block.
            int raio = (larguraAqui - 1) / 2;
            for (int px = x - raio; px <= x + raio; px++) {
                // Trail blocks outside the room are skipped.
                if (px < sala.x1() || px > sala.x2()) {
                    continue;
                }
                boolean magma = !ponta && rng.nextInt(100) < chanceMagma;
                Material pedra =
                        magma ? Material.MAGMA_BLOCK : (rng.nextInt(4) == 0 ? Material.BLACKSTONE : Material.NETHERRACK);
                molde.por(px, y, z, pedra);
            }
        }

        // Decoração: pilares de basalto nas paredes e lanternas de alma penduradas.
        decorar(ctx, molde, sala, rng);
    }

    private void decorar(Contexto ctx, Molde molde, Caixa sala, Random rng) {
        // Pillars go every 6 blocks on a random side wall and stop 2 below the ceiling, where the
        // lantern hangs.
        for (int z = sala.z1() + 3; z <= sala.z2() - 2; z += 6) {
            int x = rng.nextInt(2) == 0 ? sala.x1() : sala.x2();
            for (int y = ctx.pisoY(); y <= ctx.tetoY() - 2; y++) {
                molde.por(x, y, z, Material.POLISHED_BASALT);
            }
            molde.por(x, ctx.tetoY(), z, Blocos.lanternaAlmaPendurada());
        }
        for (int z = sala.z1() + 1; z <= sala.z2(); z += 4) {
            molde.por(ctx.centroX(), ctx.tetoY(), z, Blocos.lanternaAlmaPendurada());
        }
    }
}
