package com.soltelix.desafiosplugin.arena;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.block.data.BlockData;

/**
 * O molde das arenas: blocos por coordenada.
 *
 * <p>Guarda {@link BlockData} inteiro, não {@link Material}, para manter o
 * estado de cada bloco (direção, aberto/fechado etc.).
 *
 * <p>Chave empacotada: {@code x:26 | z:26 | y:12} em um {@code long}, com
 * {@code y + 64} cabendo em 4096 valores.
 */
public final class Molde {

    /** Sólidos (estrutura) vs. frágeis (acabamento). */
    private final Map<Long, BlockData> estrutura = new LinkedHashMap<>();
    private final Map<Long, BlockData> acabamento = new LinkedHashMap<>();

    /**
     * x and z keep their low 26 bits (-33,554,432 to 33,554,431), and y + 64 keeps its low 12 bits
     * (y from -64 to 4031). Values outside these ranges wrap and share a key with another
     * position.
     */
    public static long chave(int x, int y, int z) {
        return ((long) (x & 0x3FFFFFF) << 38)
                | ((long) (z & 0x3FFFFFF) << 12)
                | ((y + 64) & 0xFFF);
    }

    public static int chaveX(long chave) {
        // The arithmetic shift restores the sign of x from bit 63.
        return (int) (chave >> 38);
    }

    public static int chaveY(long chave) {
        return (int) (chave & 0xFFF) - 64;
    }

    public static int chaveZ(long chave) {
        // Shifting left 26 moves z's top bit to bit 63, so the arithmetic right shift sign-extends
        // it: chave(0, 0, -1) gives back z = -1.
        return (int) ((chave << 26) >> 38);
    }

    // ---- Escrita --------------------------------------------------------

    public void por(int x, int y, int z, Material material) {
        por(x, y, z, material.createBlockData());
    }

    public void por(int x, int y, int z, BlockData dado) {
        // A position lives in at most one of the two maps. The last write wins and can move it
        // from one map to the other.
        long chave = chave(x, y, z);
        if (fragil(dado.getMaterial())) {
            estrutura.remove(chave);
            acabamento.put(chave, dado);
        } else {
            acabamento.remove(chave);
            estrutura.put(chave, dado);
        }
    }

    /** Preenche a caixa inteira com um bloco só. */
    public void preencher(Caixa caixa, Material material) {
        // The same BlockData instance is stored at every position of the box.
        BlockData dado = material.createBlockData();
        for (int x = caixa.x1(); x <= caixa.x2(); x++) {
            for (int y = caixa.y1(); y <= caixa.y2(); y++) {
                for (int z = caixa.z1(); z <= caixa.z2(); z++) {
                    por(x, y, z, dado);
                }
            }
        }
    }

    /** Só o contorno das seis faces da caixa. */
    public void contorno(Caixa caixa, Material material) {
        BlockData dado = material.createBlockData();
        for (int x = caixa.x1(); x <= caixa.x2(); x++) {
            for (int y = caixa.y1(); y <= caixa.y2(); y++) {
                for (int z = caixa.z1(); z <= caixa.z2(); z++) {
                    boolean borda = (x == caixa.x1() || x == caixa.x2())
                            || (y == caixa.y1() || y == caixa.y2())
                            || (z == caixa.z1() || z == caixa.z2());
                    if (borda) {
                        por(x, y, z, dado);
                    }
                }
            }
        }
    }

    public void limpar(Caixa caixa) {
        // AIR is not fragile, so cleared positions are recorded as explicit air in estrutura, not
        // removed.
        preencher(caixa, Material.AIR);
    }

    public int tamanho() {
        return estrutura.size() + acabamento.size();
    }

    public Map<Long, BlockData> estrutura() {
        return Collections.unmodifiableMap(estrutura);
    }

    public Map<Long, BlockData> acabamento() {
        return Collections.unmodifiableMap(acabamento);
    }

    /**
     * Bloco que entra <b>depois</b>: cai com gravidade, depende de outro pra
     * ficar de pé, ou ajusta estado relativo a vizinho.
     */
    private static boolean fragil(Material material) {
        // Gravity blocks count as fragile so they are placed after the structure that holds them
        // up.
        if (material.hasGravity()) {
            return true;
        }
        return switch (material) {
            case WATER, LAVA,
                    TORCH, WALL_TORCH, SOUL_TORCH, SOUL_WALL_TORCH,
                    LANTERN, SOUL_LANTERN, REDSTONE_TORCH, REDSTONE_WALL_TORCH,
                    LADDER, VINE, COBWEB, IRON_BARS,
                    OAK_SIGN, OAK_WALL_SIGN, CHEST,
                    POLISHED_BLACKSTONE_BUTTON, STONE_PRESSURE_PLATE ->
                    true;
            default ->
                    false;
        };
    }
}
