// Stand-in of the server API (Bukkit/Paper), written from the plug-in's calls; not the real thing.
package org.bukkit.inventory.meta;

import net.kyori.adventure.text.Component;

public class ItemMeta implements Cloneable {

    private Component displayName;

    public Component displayName() {
        return displayName;
    }

    public void displayName(Component nome) {
        displayName = nome;
    }

    @Override
    public ItemMeta clone() {
        try {
            return (ItemMeta) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
