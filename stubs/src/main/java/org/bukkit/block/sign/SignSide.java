// Stand-in of the server API (Bukkit/Paper), written from the plug-in's calls; not the real thing.
package org.bukkit.block.sign;

import net.kyori.adventure.text.Component;

public interface SignSide {

    void line(int indice, Component linha);
}
