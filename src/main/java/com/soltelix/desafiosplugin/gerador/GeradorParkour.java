package com.soltelix.desafiosplugin.gerador;

import com.soltelix.desafiosplugin.arena.Blocos;
import com.soltelix.desafiosplugin.arena.Caixa;
import com.soltelix.desafiosplugin.arena.Molde;

import java.util.Random;

import org.bukkit.Material;

/**
 * Travessia suspensa sobre um fosso de água (fácil) ou lava. A trilha de plataformas serpenteia
 * em X e varia em Y até {@value #AMPLITUDE_Y} blocos acima ou abaixo da porta.
 * A dificuldade muda o tamanho, o espaçamento, a altura e o material das plataformas.
 */
public final class GeradorParkour implements Gerador {

    private static final int AMPLITUDE_Y = 3;

    @Override
    public String id() {
        return "parkour";
    }

    @Override
    public String nome() {
        return "Parkour";
    }

    @Override
    public boolean aceita(Dificuldade dificuldade) {
        return true;
    }

    @Override
    public boolean pisoSolido() {
        return false; // só as plataformas servem de chão
    }

    @Override
    public void construir(Contexto ctx) {
        Molde molde = ctx.molde();
        Caixa sala = ctx.interior();
        Random rng = ctx.rnd();

        // Líquido cobrindo o fundo do fosso inteiro.
        Material fundo = ctx.dificuldade() == Dificuldade.FACIL ? Material.WATER : Material.LAVA;
        // A single liquid layer sits just above the pit floor.
        molde.preencher(
                new Caixa(sala.x1(), ctx.fundoPocoY() + 1, sala.z1(), sala.x2(), ctx.fundoPocoY() + 1, sala.z2()), fundo);

        int yPorta = ctx.blocoPisoY();
        int x = ctx.centroX();
        int y = yPorta;
        int z = ctx.zEntrada();
        // A 3x3 landing is placed at door height.
        plataforma(ctx, molde, sala, x, y, z, 3); // base segura na porta

        int maxX = ctx.dificuldade() == Dificuldade.FACIL ? 1 : 2; // deslocamento lateral
        int maxZ = ctx.dificuldade() == Dificuldade.FACIL ? 3 : 4; // avanço entre plataformas
        int alcance = ctx.dificuldade().nivel() >= Dificuldade.DIFICIL.nivel() ? 5 : 4;

        // Generation stops once 6 or fewer blocks remain before the exit; costurar covers the
        // rest.
        while (ctx.zSaida() - z > 6) {
            // dz ranges over 2..maxZ (2-3 on FACIL, 2-4 otherwise), and dx ranges over
            // -maxX..maxX.
            int dz = 2 + rng.nextInt(maxZ - 1);
            int dx = rng.nextInt(maxX * 2 + 1) - maxX;
            // FACIL only climbs, +1 one time in three. NORMAL moves -1..1, and harder levels move
            // -2..1.
            int dy =
                    switch (ctx.dificuldade()) {
                        case FACIL -> rng.nextInt(3) == 0 ? 1 : 0;
                        case NORMAL -> rng.nextInt(3) - 1;
                        default -> rng.nextInt(4) - 2;
                    };

            // Subir encurta o alcance horizontal permitido.
            int limite = dy > 0 ? 3 : alcance;
            // The jump budget is dz + |dx| ≤ limite, and dz shrinks first, down to 1. For example,
            // dz 4, dx 2 and limite 3 end with dz 1.
            while (dz + Math.abs(dx) > limite && dz > 1) {
                dz--;
            }
            if (dz + Math.abs(dx) > limite) {
                dx = Integer.signum(dx) * Math.max(0, limite - dz);
            }

            x = Math.clamp(x + dx, sala.x1() + 1, sala.x2() - 1);
            // Height stays within AMPLITUDE_Y of the door level.
            y = Math.clamp(y + dy, yPorta - AMPLITUDE_Y, yPorta + AMPLITUDE_Y);
            // Z never goes past the exit wall.
            z = Math.min(z + dz, ctx.zSaida());
            // A wide platform one block up and one ahead would cover the one the player stands on.
            int lado = tamanho(ctx, rng);
            plataforma(ctx, molde, sala, x, y, z, dy > 0 && dz < 2 ? 1 : lado);
        }

        // A geração por passos pode encerrar antes da parede de saída; a costura leva a trilha
        // até a porta de saída.
        costurar(ctx, molde, sala, x, y, z, ctx.centroX(), yPorta, ctx.zSaida());

        iluminar(ctx, molde, sala);
    }

    /** Liga a última plataforma à chegada em passos curtos (no máximo 64). */
    private void costurar(
            Contexto ctx, Molde molde, Caixa sala, int x, int y, int z, int alvoX, int alvoY, int alvoZ) {
        int guarda = 0;
        // guarda bounds the loop to 64 steps even if the target is never reached.
        while ((x != alvoX || y != alvoY || z != alvoZ) && guarda++ < 64) {
            int dx = Math.clamp(alvoX - x, -1, 1);
            int dy = Math.clamp(alvoY - y, -1, 1);
            // Lateral steps use up the Z budget: a climbing step with dx = ±1 moves at most 2 in
            // Z.
            int limite = (dy > 0 ? 3 : 4) - Math.abs(dx);
            // Each climb still to come keeps a block of z, and one more so that none ends under the
            // final landing. A climb with no z left steps aside rather than onto the block below.
            int reserva = alvoY > y + dy ? alvoY - y - dy + 1 : 0;
            int dz = Math.clamp(alvoZ - z - reserva, 0, Math.max(1, limite));
            if (dz == 0 && dx == 0 && dy > 0) {
                dx = x < sala.x2() ? 1 : -1;
            }
            if (dz == 0 && dx == 0 && dy == 0) {
                break;
            }
            x += dx;
            y += dy;
            z += dz;
            plataforma(ctx, molde, sala, x, y, z, 2);
        }
        // The final 3x3 landing sits exactly at the exit door's height and centre.
        plataforma(ctx, molde, sala, alvoX, alvoY, alvoZ, 3);
    }

    private int tamanho(Contexto ctx, Random rng) {
        return switch (ctx.dificuldade()) {
            case FACIL -> 3;
            // NORMAL gives a 3x3 platform 60% of the time and DIFICIL 30%; otherwise it is a
            // single block.
            case NORMAL -> rng.nextInt(10) < 6 ? 3 : 1;
            case DIFICIL -> rng.nextInt(10) < 3 ? 3 : 1;
            case INSANO -> 1;
        };
    }

    private void plataforma(Contexto ctx, Molde molde, Caixa sala, int x, int y, int z, int lado) {
        // lado 3 gives radius 1 (3x3), while lado 2 and 1 give radius 0, a single block.
        int raio = Math.max(0, (lado - 1) / 2);
        Material material =
                switch (ctx.dificuldade()) {
                    case FACIL -> Material.STONE_BRICKS;
                    case NORMAL -> Material.POLISHED_ANDESITE;
                    case DIFICIL -> Material.POLISHED_DEEPSLATE;
                    case INSANO -> Material.OBSIDIAN;
                };
        for (int px = x - raio; px <= x + raio; px++) {
            for (int pz = z - raio; pz <= z + raio; pz++) {
                // Parts outside the room are dropped.
                if (px >= sala.x1() && px <= sala.x2() && pz >= sala.z1() && pz <= sala.z2()) {
                    molde.por(px, y, pz, material);
                }
            }
        }
    }

    private void iluminar(Contexto ctx, Molde molde, Caixa sala) {
        for (int z = sala.z1() + 2; z <= sala.z2(); z += 5) {
            molde.por(sala.x1(), ctx.tetoY(), z, Material.SEA_LANTERN);
            molde.por(sala.x2(), ctx.tetoY(), z, Material.SEA_LANTERN);
            molde.por(ctx.centroX(), ctx.tetoY(), z, Blocos.lanternaPendurada());
        }
    }
}
