// Stand-in of the server API (Bukkit/Paper), written from the plug-in's calls; not the real thing.
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.data.BlockData;

public interface Block {

    Location getLocation();

    Material getType();

    BlockData getBlockData();

    void setBlockData(BlockData dado, boolean fisica);

    void setType(Material tipo, boolean fisica);

    /** A snapshot: changes reach the world through {@link BlockState#update}. */
    BlockState getState();
}
