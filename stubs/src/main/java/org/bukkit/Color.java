// Stand-in of the server API (Bukkit/Paper), written from the plug-in's calls; not the real thing.
package org.bukkit;

public record Color(int rgb) {

    public static Color fromRGB(int rgb) {
        if ((rgb & ~0xFFFFFF) != 0) {
            throw new IllegalArgumentException("cor fora de 0..0xFFFFFF: " + rgb);
        }
        return new Color(rgb);
    }
}
