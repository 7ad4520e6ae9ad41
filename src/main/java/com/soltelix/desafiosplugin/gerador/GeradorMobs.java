/*
 * Builds a battle room whose exit door starts closed with iron bars, spawns hostile mobs aimed at
 * the player on entry, and reopens the bars once all of them are gone. aoEntrar stores the spawned
 * mobs' UUIDs in the run's shared state map under chaveEstado("guardioes"). tick polls that list
 * and removes the key when it opens the bars, while aoSair removes the key, despawns any mob still
 * present and closes the bars again. trocarGrade edits the live world directly, whereas construir
 * only writes into the Molde.
 */
package com.soltelix.desafiosplugin.gerador;

import com.soltelix.desafiosplugin.arena.Blocos;
import com.soltelix.desafiosplugin.arena.Caixa;
import com.soltelix.desafiosplugin.arena.Molde;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Mob;

/**
 * Sala de batalha: ao entrar, a grade da saída se fecha e guardiões hostis (em número e tipo
 * conforme a dificuldade) surgem dentro da sala com o jogador como alvo.
 * Derrotar todos abre a grade.
 */
public final class GeradorMobs implements Gerador {

    /**
     * This pool is used at every difficulty; PESADOS is mixed in only from DIFICIL up.
     */
    private static final EntityType[] COMUNS = {EntityType.ZOMBIE, EntityType.SKELETON, EntityType.SPIDER};
    private static final EntityType[] PESADOS = {
        EntityType.HUSK, EntityType.STRAY, EntityType.CAVE_SPIDER, EntityType.WITCH
    };

    @Override
    public String id() {
        return "mobs";
    }

    @Override
    public String nome() {
        return "Sala dos Guardioes";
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

        // Grade na saída e colunas de pedregulho espalhadas como cobertura.
        molde.preencher(ctx.arena().portaAntesDe(ctx.indice() + 1), Material.IRON_BARS);

        int colunas = ctx.dificuldade().entre(3, 8);
        for (int i = 0; i < colunas; i++) {
            // Cover columns fall anywhere inside the side walls and from three blocks past z1. The
            // ranges are held at a minimum of 1 so nextInt never receives zero in tiny rooms, and
            // heights run from 2 to 4 blocks.
            int x = sala.x1() + 1 + rng.nextInt(Math.max(1, sala.largura() - 2));
            int z = sala.z1() + 3 + rng.nextInt(Math.max(1, sala.comprimento() - 6));
            int altura = 2 + rng.nextInt(3);
            for (int y = ctx.pisoY(); y < ctx.pisoY() + altura; y++) {
                molde.por(x, y, z, Material.COBBLESTONE);
            }
        }

        // Soul lanterns hang in pairs on both side walls every 7 blocks along Z.
        for (int z = sala.z1() + 2; z <= sala.z2(); z += 7) {
            molde.por(sala.x1(), ctx.tetoY(), z, Blocos.lanternaAlmaPendurada());
            molde.por(sala.x2(), ctx.tetoY(), z, Blocos.lanternaAlmaPendurada());
        }
    }

    @Override
    public void aoEntrar(Ambiente amb) {
        // Closes the exit in the live world, since tick may have opened it on an earlier pass
        // through the room.
        trocarGrade(amb, Material.IRON_BARS);

        int quantos = amb.dificuldade().entre(2, 9);
        // A fresh unseeded Random, so spawns differ between entries and do not follow ctx.rnd().
        Random rng = new Random();
        List<UUID> guardioes = new ArrayList<>(quantos);
        Caixa sala = amb.interior();
        for (int i = 0; i < quantos; i++) {
            // From DIFICIL up, each spawn has an even chance of being drawn from PESADOS.
            EntityType tipo = amb.dificuldade().nivel() >= Dificuldade.DIFICIL.nivel() && rng.nextBoolean()
                    ? PESADOS[rng.nextInt(PESADOS.length)]
                    : COMUNS[rng.nextInt(COMUNS.length)];
            // X keeps clear of the side walls, Z falls in the half of the room from its midpoint
            // onward, +0.5 centres the mob on the block, and Y is the interior's lowest layer.
            Location onde = new Location(
                    amb.mundo(),
                    sala.x1() + 1 + rng.nextInt(Math.max(1, sala.largura() - 2)) + 0.5,
                    sala.y1(),
                    sala.z1() + sala.comprimento() / 2 + rng.nextInt(Math.max(1, sala.comprimento() / 2)) + 0.5);
            Entity entidade = amb.mundo().spawnEntity(onde, tipo);
            // Only entities that are a Mob get tracked, so any other spawn is neither counted nor
            // despawned later.
            if (entidade instanceof Mob mob) {
                // Keeping them persistent stops the server from despawning them, which tick would
                // otherwise count as a defeat.
                mob.setRemoveWhenFarAway(false);
                mob.setPersistent(true);
                mob.customName(Component.text("Guardiao", NamedTextColor.RED));
                if (mob.getEquipment() != null) {
                    // Zero drop chances keep their gear from dropping when they die.
                    mob.getEquipment().setItemInMainHandDropChance(0f);
                    mob.getEquipment().setItemInOffHandDropChance(0f);
                    mob.getEquipment().setHelmetDropChance(0f);
                }
                mob.setTarget(amb.jogador());
                guardioes.add(mob.getUniqueId());
            }
        }
        // tick and aoSair read this list back; the message counts only the tracked mobs.
        amb.corrida().estado().put(amb.chaveEstado("guardioes"), guardioes);
        amb.jogador()
                .sendMessage(Component.text(
                        "Derrote os " + guardioes.size() + " guardioes para a grade abrir.", NamedTextColor.RED));
    }

    @Override
    public void tick(Ambiente amb) {
        // Checks every 10 ticks rather than on every tick.
        if (amb.tick() % 10 != 0) {
            return;
        }
        Object bruto = amb.corrida().estado().get(amb.chaveEstado("guardioes"));
        // Returns when no list is stored, including after the bars have opened, so they are not
        // reopened and the message is not repeated; an empty list also leaves the bars closed.
        if (!(bruto instanceof List<?> lista) || lista.isEmpty()) {
            return;
        }
        for (Object item : lista) {
            // Bukkit.getEntity returns null for an entity it cannot find, so a killed or unloaded
            // guardian counts as defeated.
            Entity e = Bukkit.getEntity((UUID) item);
            if (e instanceof LivingEntity vivo && !vivo.isDead()) {
                return; // ainda tem guardião em pé
            }
        }
        // Todos derrotados: abre a grade.
        amb.corrida().estado().remove(amb.chaveEstado("guardioes"));
        trocarGrade(amb, Material.AIR);
        amb.mundo().playSound(amb.jogador().getLocation(), Sound.BLOCK_IRON_DOOR_OPEN, 1f, 1.2f);
        amb.jogador().sendMessage(Component.text("A grade abriu.", NamedTextColor.GREEN));
    }

    @Override
    public void aoSair(Ambiente amb) {
        // remove returns the stored list and takes it out of the state in the same step.
        Object bruto = amb.corrida().estado().remove(amb.chaveEstado("guardioes"));
        if (bruto instanceof List<?> lista) {
            for (Object item : lista) {
                Entity e = Bukkit.getEntity((UUID) item);
                if (e != null) {
                    e.remove(); // guardiões restantes somem da arena
                }
            }
        }
        trocarGrade(amb, Material.IRON_BARS); // a grade volta a ficar fechada
    }

    /**
     * Sets every block of the exit door's box without physics updates, so the bars do not react to
     * neighbouring blocks.
     */
    private void trocarGrade(Ambiente amb, Material material) {
        Caixa porta = amb.arena().portaAntesDe(amb.indice() + 1);
        for (int x = porta.x1(); x <= porta.x2(); x++) {
            for (int y = porta.y1(); y <= porta.y2(); y++) {
                for (int z = porta.z1(); z <= porta.z2(); z++) {
                    amb.mundo().getBlockAt(x, y, z).setType(material, false);
                }
            }
        }
    }
}
