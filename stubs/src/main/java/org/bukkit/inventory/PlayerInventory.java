// Stand-in of the server API (Bukkit/Paper), written from the plug-in's calls; not the real thing.
package org.bukkit.inventory;

import java.util.HashMap;

/** 36 slots; stacks of the same material and meta-less join up to 64. */
public class PlayerInventory {

    private final ItemStack[] contents = new ItemStack[36];

    /** What did not fit, by the index of the argument. */
    public HashMap<Integer, ItemStack> addItem(ItemStack... itens) {
        HashMap<Integer, ItemStack> sobra = new HashMap<>();
        for (int i = 0; i < itens.length; i++) {
            ItemStack item = itens[i].clone();
            for (int slot = 0; slot < contents.length && item.getAmount() > 0; slot++) {
                ItemStack ali = contents[slot];
                if (ali == null) {
                    contents[slot] = item.clone();
                    item.setAmount(0);
                } else if (ali.getType() == item.getType() && ali.getItemMeta().displayName() == null
                        && item.getItemMeta().displayName() == null) {
                    int cabe = Math.min(64 - ali.getAmount(), item.getAmount());
                    ali.setAmount(ali.getAmount() + cabe);
                    item.setAmount(item.getAmount() - cabe);
                }
            }
            if (item.getAmount() > 0) {
                sobra.put(i, item);
            }
        }
        return sobra;
    }

    public ItemStack[] getContents() {
        return contents.clone();
    }
}
