// Stand-in of the server API (Bukkit/Paper), written from the plug-in's calls; not the real thing.
package org.bukkit.block.data.type;

import org.bukkit.block.data.BlockData;

public interface Lantern extends BlockData {

    void setHanging(boolean pendurada);
}
