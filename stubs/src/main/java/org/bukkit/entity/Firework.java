// Stand-in of the server API (Bukkit/Paper), written from the plug-in's calls; not the real thing.
package org.bukkit.entity;

import org.bukkit.inventory.meta.FireworkMeta;

public interface Firework extends Entity {

    FireworkMeta getFireworkMeta();

    void setFireworkMeta(FireworkMeta meta);
}
