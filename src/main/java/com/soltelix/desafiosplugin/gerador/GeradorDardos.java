package com.soltelix.desafiosplugin.gerador;

import com.soltelix.desafiosplugin.arena.Blocos;
import com.soltelix.desafiosplugin.arena.Caixa;
import com.soltelix.desafiosplugin.arena.Molde;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.AbstractArrow;
import org.bukkit.entity.Arrow;
import org.bukkit.entity.Entity;
import org.bukkit.util.Vector;

/**
 * <b>Corredor dos Dardos</b>: olhos nas paredes laterais disparam flechas no
 * eixo X de tempos em tempos; colunas de pedra lavrada servem de abrigo. As
 * flechas nascem sem gravidade e sao removidas depois de
 * {@value #VIDA_DA_FLECHA_EM_TICKS} ticks pra nao acumular.
 */
public final class GeradorDardos implements Gerador {

    private static final int VIDA_DA_FLECHA_EM_TICKS = 60;
    private static final float VELOCIDADE = 3.0F;
    private static final double DANO_MINIMO = 4.0;

    @Override
    public String id() {
        return "dardos";
    }

    @Override
    public String nome() {
        return "Corredor dos Dardos";
    }

    @Override
    public boolean aceita(Dificuldade dificuldade) {
        return true;
    }

    @Override
    public void construir(Contexto ctx) {
        Molde molde = ctx.molde();
        Caixa sala = ctx.interior();

        // The eyes come from rndDe("olhos"), and tick() regenerates them with the same label and
        // count. Changing either here or in olhos() makes arrows fire from walls with no eye.
        for (int[] olho : olhos(sala, ctx.dificuldade(), ctx.rndDe("olhos"))) {
            // olho[3] codifica o sentido do disparo no eixo X (+1 ou -1)
            BlockFace face = olho[3] > 0 ? BlockFace.EAST : BlockFace.WEST;
            molde.por(olho[0], olho[1], olho[2], Blocos.olho(face));
        }

        // Shelters draw from ctx.rnd(), which is separate from the eye stream, so they do not
        // change eye positions.
        abrigos(ctx, molde, sala, ctx.rnd());

        // lanternas penduradas no eixo da sala
        for (int z = sala.z1() + 1; z <= sala.z2(); z += 4) {
            molde.por(ctx.centroX(), ctx.tetoY(), z, Blocos.lanternaPendurada());
        }
    }

    @Override
    public void tick(Ambiente amb) {
        // Gives 30, 23, 16, 8 ticks, i.e. from 1.5 s down to 0.4 s. The lowest value is 8, so the
        // modulo never divides by zero.
        int intervalo = amb.dificuldade().entre(30, 8); // tick: 20 = 1s
        if (amb.tick() % intervalo != 0) return;
        // Ranges from about 1.33 on Facil to about 2.33 on Insano.
        double dano = (DANO_MINIMO + amb.dificuldade().nivel()) / VELOCIDADE; // dano base da flecha
        for (int[] olho : olhos(amb.interior(), amb.dificuldade(), amb.rndDe("olhos"))) {
            Location saida = new Location(amb.mundo(),
                    olho[0] + 0.5 + olho[3] * 0.8, olho[1] + 0.5, olho[2] + 0.5);

            Arrow flecha = amb.mundo().spawnArrow(saida,
                    new Vector(olho[3], 0, 0), VELOCIDADE, 0F);
            // With gravity off, arrows fly level across the room at the eye's height.
            flecha.setGravity(false);
            flecha.setDamage(dano);
            // Players cannot pick the arrows up, and they are not saved with the chunk.
            flecha.setPickupStatus(AbstractArrow.PickupStatus.DISALLOWED);
            flecha.setPersistent(false);

            // The arrow may already be gone, for example after a hit or after aoSair cleared it.
            amb.plugin().getServer().getScheduler().runTaskLater(amb.plugin(),
                    () -> { if (flecha.isValid()) flecha.remove(); }, VIDA_DA_FLECHA_EM_TICKS);
        }
        // One sound per volley, played at the player rather than at each eye.
        amb.mundo().playSound(amb.jogador().getLocation(),
                Sound.ENTITY_ARROW_SHOOT, 0.4F, 1.4F);
    }

    @Override
    public void aoSair(Ambiente amb) {
        // remove as flechas que ainda estiverem na sala ou perto dela
        Caixa sala = amb.interior();
        // The search box reaches 2 blocks past each half-size of the room. Every arrow inside it
        // is removed, not only this room's arrows.
        Location centro = new Location(amb.mundo(),
                sala.centroX() + 0.5, sala.y1() + sala.altura() / 2.0, sala.centroZ() + 0.5);
        double raioX = sala.largura() / 2.0 + 2;
        double raioY = sala.altura() / 2.0 + 2;
        double raioZ = sala.comprimento() / 2.0 + 2;
        for (Entity entidade : amb.mundo().getNearbyEntities(centro, raioX, raioY, raioZ)) {
            if (entidade instanceof Arrow) entidade.remove();
        }
    }

    /** Olhos sorteados, mas reprodutiveis por sala - [x, y, z, sinalDaSaida]. */
    private static List<int[]> olhos(Caixa sala, Dificuldade dificuldade, Random rnd) {
        // 4, 8, 12 or 16 eyes depending on difficulty. The max(1, ...) keeps nextInt's bound
        // positive in short rooms. An eye on the west wall (x1 - 1) fires toward +X.
        int quantos = dificuldade.entre(4, 16);
        List<int[]> lista = new ArrayList<>(quantos);
        for (int i = 0; i < quantos; i++) {
            int z = sala.z1() + 2 + rnd.nextInt(Math.max(1, sala.comprimento() - 4));
            int y = sala.y1() + rnd.nextInt(2);
            boolean oeste = rnd.nextBoolean();
            lista.add(new int[]{oeste ? sala.x1() - 1 : sala.x2() + 1, y, z, oeste ? 1 : -1});
        }
        return lista;
    }

    /**
     * Colunas de pedra lavrada de tres blocos de altura espalhadas pela sala,
     * servindo de abrigo contra os dardos.
     */
    private void abrigos(Contexto ctx, Molde molde, Caixa sala, Random rnd) {
        // Gives 6, 5, 4 or 3 columns, so there are fewer shelters at higher difficulty. A column
        // that falls outside the room is skipped, leaving even fewer.
        int quantos = ctx.dificuldade().entre(6, 3);
        for (int i = 0; i < quantos; i++) {
            int z = sala.z1() + 2 + rnd.nextInt(Math.max(1, sala.comprimento() - 4));
            int x = ctx.centroX() + rnd.nextInt(5) - 2;            // perto do meio
            if (x < sala.x1() || x > sala.x2()) continue;
            // Three blocks tall, starting at the interior floor.
            for (int y = ctx.pisoY(); y <= ctx.pisoY() + 2; y++) {
                molde.por(x, y, z, Material.CHISELED_STONE_BRICKS);
            }
        }
    }
}
