package com.soltelix.desafiosplugin.arena;

import org.bukkit.Location;

/**
 * Um volume de blocos, com as coordenadas em ordem: {@code x1..x2}, {@code y1..y2},
 * {@code z1..z2}, todas inclusivas. Valor puro: não sabe em que mundo está.
 */
public record Caixa(int x1, int y1, int z1, int x2, int y2, int z2) {

    public Caixa {
        // Equal bounds are allowed: a box with x1 == x2 is one block wide.
        if (x1 > x2 || y1 > y2 || z1 > z2) {
            throw new IllegalArgumentException("Caixa invertida: "
                    + x1 + "," + y1 + "," + z1 + " ate " + x2 + "," + y2 + "," + z2);
        }
    }

    public int largura() {
        return x2 - x1 + 1;
    }

    public int altura() {
        return y2 - y1 + 1;
    }

    public int comprimento() {
        return z2 - z1 + 1;
    }

    public int centroX() {
        // With an even width this picks the upper of the two middle columns: x1=0 with width 4
        // gives 2.
        return x1 + largura() / 2;
    }

    public int centroZ() {
        return z1 + comprimento() / 2;
    }

    /** Quantidade de blocos dentro da caixa. */
    public long volume() {
        // Cast to long before multiplying, since 2000 × 2000 × 2000 already exceeds int.
        return (long) largura() * altura() * comprimento();
    }

    /**
     * A negative margin shrinks the box and throws if it would turn inside out.
     */
    public Caixa expandir(int margem) {
        return new Caixa(x1 - margem, y1 - margem, z1 - margem,
                x2 + margem, y2 + margem, z2 + margem);
    }

    public boolean contem(int x, int y, int z) {
        return x >= x1 && x <= x2
                && y >= y1 && y <= y2
                && z >= z1 && z <= z2;
    }

    public boolean contem(Location loc) {
        return contem(loc.getBlockX(), loc.getBlockY(), loc.getBlockZ());
    }
}
