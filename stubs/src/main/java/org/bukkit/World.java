// Stand-in of the server API (Bukkit/Paper), written from the plug-in's calls; not the real thing.
package org.bukkit;

import java.util.Collection;
import java.util.UUID;
import java.util.function.Consumer;

import org.bukkit.block.Block;
import org.bukkit.entity.Arrow;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.Vector;

public interface World {

    UUID getUID();

    Block getBlockAt(int x, int y, int z);

    int getMinHeight();

    /** Exclusive. */
    int getMaxHeight();

    Entity spawnEntity(Location onde, EntityType tipo);

    <T extends Entity> T spawn(Location onde, Class<T> classe, Consumer<? super T> antes);

    Arrow spawnArrow(Location onde, Vector direcao, float velocidade, float espalhamento);

    /**
     * Returns Entity here, where the library returns Item, an Entity subtype.
     */
    Entity dropItemNaturally(Location onde, ItemStack item);

    Collection<Entity> getNearbyEntities(Location centro, double x, double y, double z);

    void playSound(Location onde, Sound som, float volume, float tom);
}
