package com.soltelix.desafiosplugin.arena;

import java.util.List;

import net.kyori.adventure.text.Component;

import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.Sign;
import org.bukkit.block.data.BlockData;
import org.bukkit.block.data.Directional;
import org.bukkit.block.data.FaceAttachable;
import org.bukkit.block.data.type.Lantern;
import org.bukkit.block.data.type.Switch;
import org.bukkit.block.sign.Side;

/**
 * Fábrica de {@link BlockData} e escrita em placas.
 */
public final class Blocos {

    private Blocos() {
    }

    /** Uma lanterna pendurada ({@code hanging=true}). */
    public static BlockData lanternaPendurada() {
        // Hanging makes it attach to the block above instead of standing on the one below.
        Lantern lanterna = (Lantern) Material.LANTERN.createBlockData();
        lanterna.setHanging(true);
        return lanterna;
    }

    /** Uma lanterna de alma pendurada ({@code hanging=true}). */
    public static BlockData lanternaAlmaPendurada() {
        Lantern lanterna = (Lantern) Material.SOUL_LANTERN.createBlockData();
        lanterna.setHanging(true);
        return lanterna;
    }

    /** Um observador virado para {@code face}. */
    public static BlockData olho(BlockFace face) {
        Directional dado = (Directional) Material.OBSERVER.createBlockData();
        dado.setFacing(face);
        return dado;
    }

    /** Um botão de pedra-negra polida preso na parede, virado para {@code face}. */
    public static BlockData botaoDeParede(BlockFace face) {
        Switch botao = (Switch) Material.POLISHED_BLACKSTONE_BUTTON.createBlockData();
        botao.setAttachedFace(FaceAttachable.AttachedFace.WALL);
        botao.setFacing(face);
        return botao;
    }

    /** Uma placa de carvalho fincada na parede, olhando para {@code face}. */
    public static BlockData placaDeParede(BlockFace face) {
        Directional dado = (Directional) Material.OAK_WALL_SIGN.createBlockData();
        dado.setFacing(face);
        return dado;
    }

    /**
     * Escreve até quatro linhas na frente da placa e a <b>tranca</b> (encerada),
     * para que ninguém edite o texto. Se o bloco não for uma placa, não faz nada.
     */
    public static void escrever(World mundo, int x, int y, int z, List<Component> linhas) {
        Block bloco = mundo.getBlockAt(x, y, z);
        // getState returns a snapshot. Changes only reach the world through update.
        if (!(bloco.getState() instanceof Sign placa)) return;

        // A sign face has four lines. Extra entries are ignored, and missing ones leave those
        // lines untouched.
        for (int i = 0; i < linhas.size() && i < 4; i++) {
            placa.getSide(Side.FRONT).line(i, linhas.get(i));
        }
        // Waxing stops players from editing the text.
        placa.setWaxed(true);
        // force=true writes even if the block changed type since getState. applyPhysics=false
        // avoids neighbour updates.
        placa.update(true, false);
    }
}
