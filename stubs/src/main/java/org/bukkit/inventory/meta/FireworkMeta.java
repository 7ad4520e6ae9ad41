// Stand-in of the server API (Bukkit/Paper), written from the plug-in's calls; not the real thing.
package org.bukkit.inventory.meta;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.FireworkEffect;

public class FireworkMeta extends ItemMeta {

    private List<FireworkEffect> effects = new ArrayList<>();
    private int power;

    public void addEffect(FireworkEffect efeito) {
        // Stores any effect, null included, with no check, unlike Bukkit, which rejects a null
        // effect with an IllegalArgumentException.
        effects.add(efeito);
    }

    public void setPower(int power) {
        if (power < 0 || power > 255) {
            throw new IllegalArgumentException("potencia fora de 0..255: " + power);
        }
        this.power = power;
    }

    @Override
    public FireworkMeta clone() {
        FireworkMeta copia = (FireworkMeta) super.clone();
        copia.effects = new ArrayList<>(effects);
        return copia;
    }
}
