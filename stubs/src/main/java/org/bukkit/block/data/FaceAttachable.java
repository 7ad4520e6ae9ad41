// Stand-in of the server API (Bukkit/Paper), written from the plug-in's calls; not the real thing.
package org.bukkit.block.data;

public interface FaceAttachable extends BlockData {

    enum AttachedFace { FLOOR, WALL, CEILING }

    void setAttachedFace(AttachedFace face);
}
