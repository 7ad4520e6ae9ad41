// Stand-in of the server API (Bukkit/Paper), written from the plug-in's calls; not the real thing.
package org.bukkit;

import java.util.Locale;

import org.bukkit.block.data.BlockData;

/** The materials that the plug-in, its config.yml and the stand-in server name. */
public enum Material {
    AIR(false, false), STONE, WATER(false, false), LAVA(false, false), SAND(true, true), GRAVEL(true, true),
    BEACON, BLACKSTONE, BLUE_ICE, CHAIN, CHEST, CHISELED_STONE_BRICKS, COBBLESTONE, COBWEB,
    DEEPSLATE_BRICKS, DEEPSLATE_TILES, GOLD_BLOCK, IRON_BARS, LADDER, LANTERN, LEVER, MAGMA_BLOCK,
    MOSSY_STONE_BRICKS, NETHERRACK, OAK_FENCE, OAK_SIGN, OAK_WALL_SIGN(true, false), OBSERVER, OBSIDIAN,
    PACKED_ICE, POLISHED_ANDESITE, POLISHED_BASALT, POLISHED_BLACKSTONE, POLISHED_BLACKSTONE_BRICKS,
    /**
     * POWDER_SNOW counts as an item in this stub, but in the server it is a block-only material.
     */
    POLISHED_BLACKSTONE_BUTTON, POLISHED_DEEPSLATE, POWDER_SNOW, REDSTONE_TORCH,
    REDSTONE_WALL_TORCH(true, false), SEA_LANTERN, SOUL_LANTERN, SOUL_SAND, SOUL_TORCH,
    SOUL_WALL_TORCH(true, false), STONE_BRICKS, STONE_PRESSURE_PLATE, TORCH, VINE,
    WALL_TORCH(true, false), YELLOW_CONCRETE,
    BLUE_WOOL, LIME_WOOL, ORANGE_WOOL, PURPLE_WOOL, RED_WOOL, YELLOW_WOOL,
    CHORUS_FRUIT, DIAMOND, EMERALD, ENDER_PEARL, GOLD_INGOT, GOLDEN_APPLE, IRON_INGOT, NETHERITE_INGOT,
    POTION;

    private final boolean gravidade;
    private final boolean item;

    Material() {
        this(false, true);
    }

    Material(boolean gravidade, boolean item) {
        this.gravidade = gravidade;
        this.item = item;
    }

    public boolean hasGravity() {
        return gravidade;
    }

    public boolean isItem() {
        return item;
    }

    public BlockData createBlockData() {
        return Bukkit.createBlockData(this);
    }

    /** Accepts "diamond", "minecraft:diamond" or "DIAMOND"; null when there is no such material. */
    public static Material matchMaterial(String nome) {
        // A null name throws NullPointerException here, whereas Bukkit rejects null with
        // IllegalArgumentException.
        String limpo = nome.trim().toUpperCase(Locale.ROOT);
        if (limpo.startsWith("MINECRAFT:")) {
            limpo = limpo.substring("MINECRAFT:".length());
        }
        try {
            return valueOf(limpo.replace(' ', '_'));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
