// Stand-in of the server API (Bukkit/Paper), written from the plug-in's calls; not the real thing.
package org.bukkit.block.data;

import org.bukkit.Material;

public interface BlockData {

    Material getMaterial();

    /** The full state, as in {@code minecraft:lantern[hanging=true]}. */
    String getAsString();

    boolean matches(BlockData outro);
}
