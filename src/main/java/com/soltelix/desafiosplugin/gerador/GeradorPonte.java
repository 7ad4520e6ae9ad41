package com.soltelix.desafiosplugin.gerador;

import com.soltelix.desafiosplugin.arena.Blocos;
import com.soltelix.desafiosplugin.arena.Caixa;
import com.soltelix.desafiosplugin.arena.Molde;

import java.util.Random;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.util.Vector;

/**
 * Ponte do Vazio: plataforma estreita sobre o vão. Não tem piso sólido — cair é morrer.
 *
 * - FACIL: ponte sem buracos, com guarda-corpos de cerca.
 * - Demais: a ponte desvia do eixo central e pode ter buracos no meio.
 * - DIFICIL e INSANO: de tempos em tempos o vento empurra o jogador para o lado (mais forte no INSANO).
 */
public final class GeradorPonte implements Gerador {

    /**
     * Gusts come every 70 ticks of amb.tick(). The warning fires at phase 50, so it always lands
     * 20 ticks before the gust.
     */
    private static final int INTERVALO_VENTO = 70;

    @Override public String id() { return "ponte"; }

    @Override public String nome() { return "Ponte do Vazio"; }

    @Override public boolean aceita(Dificuldade dificuldade) { return true; }

    @Override public boolean pisoSolido() { return false; }

    @Override
    public void construir(Contexto ctx) {
        Molde molde = ctx.molde();
        Caixa sala = ctx.interior();
        Random rnd = ctx.rnd();
        int y = ctx.blocoPisoY();

        int largura = ctx.dificuldade().entre(3, 1);
        int chanceVao = ctx.dificuldade() == Dificuldade.FACIL ? 0 : ctx.dificuldade().entre(0, 22);
        boolean guardaCorpo = ctx.dificuldade() == Dificuldade.FACIL;

        // Half the room width plus 3, halved again, with a minimum of 3. For example,
        // sala.largura() 15 gives (7 + 3) / 2 = 5 rows at each end.
        int zonaPonta = Math.max(3, (sala.largura() / 2 + 3) / 2);
        int x = ctx.centroX();
        int semVaoDesde = 0;

        for (int z = ctx.zEntrada(); z <= ctx.zSaida(); z++) {
            // Covers the first and the last zonaPonta rows, both inclusive.
            boolean ponta = z <= ctx.zEntrada() + zonaPonta - 1 || z >= ctx.zSaida() - zonaPonta + 1;

            // Nas pontas a ponte volta ao eixo central; no meio desvia ao acaso.
            if (ponta) {
                // The bridge returns toward the centre at most 2 blocks per row, so the path stays
                // continuous.
                x += Math.clamp(ctx.centroX() - x, -2, 2);
            } else if (rnd.nextInt(3) == 0) {
                // This keeps the centre at least largura blocks from each side wall. Math.clamp
                // throws if the room is narrower than 2 * largura.
                x = Math.clamp(x + (rnd.nextBoolean() ? 1 : -1), sala.x1() + largura, sala.x2() - largura);
            }

            // Gaps are single rows that only appear in the middle, with at least 2 solid rows
            // since the last gap. The end rows also count toward semVaoDesde.
            boolean vao = !ponta && semVaoDesde >= 2 && rnd.nextInt(100) < chanceVao;
            if (vao) {
                semVaoDesde = 0;
                continue; // nada no piso: cair é morte.
            }
            semVaoDesde++;

            int larguraAqui = ponta ? Math.max(3, largura) : largura; // pontas com pelo menos 3 de largura.
            // Width 3 gives radius 1 (x-1 to x+1). Width 1 or 2 gives radius 0, so only a single
            // block is placed.
            int raio = (larguraAqui - 1) / 2;
            for (int px = x - raio; px <= x + raio; px++) {
                if (px < sala.x1() || px > sala.x2()) continue;
                molde.por(px, y, z, Material.DEEPSLATE_TILES);
            }

            if (guardaCorpo) {
                // The rails go just outside the deck and are not clipped to the room the way the
                // deck is.
                molde.por(x - raio - 1, y + 1, z, Material.OAK_FENCE);
                molde.por(x + raio + 1, y + 1, z, Material.OAK_FENCE);
            }
        }

        decorar(ctx, molde, sala);
    }

    @Override
    public void tick(Ambiente amb) {
        // Wind only blows from DIFICIL upward, compared by nivel().
        if (amb.dificuldade().nivel() < Dificuldade.DIFICIL.nivel()) return;
        int fase = amb.tick() % INTERVALO_VENTO;
        if (fase == INTERVALO_VENTO - 20) {
            amb.jogador().sendActionBar(Component.text("O vento esta vindo...", NamedTextColor.AQUA));
            amb.mundo().playSound(amb.jogador().getLocation(), Sound.ITEM_ELYTRA_FLYING, 0.6f, 0.6f);
        } else if (fase == 0) {
            double forca = amb.dificuldade() == Dificuldade.INSANO ? 0.62 : 0.42;
            // Sentido da rajada sorteado de forma determinística para cada rajada.
            int sentido = amb.rndDe("vento:" + amb.tick() / INTERVALO_VENTO).nextBoolean() ? 1 : -1;
            // The push is along x only, across a bridge that runs along z, plus a small lift. It
            // is added to the player's current velocity rather than replacing it.
            amb.jogador().setVelocity(amb.jogador().getVelocity().add(new Vector(sentido * forca, 0.12, 0)));
            amb.mundo().playSound(amb.jogador().getLocation(), Sound.ENTITY_PHANTOM_FLAP, 1f, 0.8f);
        }
    }

    private void decorar(Contexto ctx, Molde molde, Caixa sala) {
        // Lanternas penduradas no teto ao longo do eixo central.
        for (int z = sala.z1() + 2; z <= sala.z2(); z += 4) {
            molde.por(ctx.centroX(), ctx.tetoY(), z, Material.CHAIN);
            molde.por(ctx.centroX(), ctx.tetoY() - 1, z, Blocos.lanternaPendurada());
        }
    }
}
