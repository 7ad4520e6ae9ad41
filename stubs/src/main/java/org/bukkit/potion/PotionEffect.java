// Stand-in of the server API (Bukkit/Paper), written from the plug-in's calls; not the real thing.
package org.bukkit.potion;

public record PotionEffect(PotionEffectType type, int duration, int amplifier) {

    public PotionEffectType getType() {
        return type;
    }
}
