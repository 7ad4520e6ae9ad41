// Stand-in of the server API (Bukkit/Paper), written from the plug-in's calls; not the real thing.
package org.bukkit.inventory;

/** Only the drop chances that the plug-in sets. */
public class EntityEquipment {

    private float mainHand = 0.085f;
    private float offHand = 0.085f;
    private float helmet = 0.085f;

    public void setItemInMainHandDropChance(float chance) {
        mainHand = chance;
    }

    public void setItemInOffHandDropChance(float chance) {
        offHand = chance;
    }

    public void setHelmetDropChance(float chance) {
        helmet = chance;
    }
}
