// Stand-in of the server API (Bukkit/Paper), written from the plug-in's calls; not the real thing.
package org.bukkit.entity;

import java.util.Collection;

import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.inventory.EntityEquipment;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public interface LivingEntity extends Entity {

    double getHealth();

    void setHealth(double vida);

    /**
     * Declared only on LivingEntity here, while the library declares isDead on every Entity.
     */
    boolean isDead();

    AttributeInstance getAttribute(Attribute atributo);

    Collection<PotionEffect> getActivePotionEffects();

    boolean addPotionEffect(PotionEffect efeito);

    void removePotionEffect(PotionEffectType tipo);

    void setGliding(boolean planando);

    void setRemoveWhenFarAway(boolean remover);

    EntityEquipment getEquipment();
}
