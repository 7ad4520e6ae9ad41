// Stand-in of the server API (Bukkit/Paper), written from the plug-in's calls; not the real thing.
package org.bukkit.block.data;

import org.bukkit.block.BlockFace;

public interface Directional extends BlockData {

    void setFacing(BlockFace face);
}
