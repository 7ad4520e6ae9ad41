// Stand-in of the server API (Bukkit/Paper), written from the plug-in's calls; not the real thing.
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;

public class EntityDamageEvent extends Event implements Cancellable {

    public enum DamageCause { CONTACT, ENTITY_ATTACK, PROJECTILE, FALL, FIRE, FIRE_TICK, LAVA, HOT_FLOOR, DROWNING, VOID }

    private final Entity entity;
    private final DamageCause cause;
    private final double damage;

    public EntityDamageEvent(Entity entity, DamageCause cause, double damage) {
        this.entity = entity;
        this.cause = cause;
        this.damage = damage;
    }

    public Entity getEntity() {
        return entity;
    }

    public DamageCause getCause() {
        return cause;
    }

    /** No armour in the stand-in: the final damage is the damage. */
    public double getFinalDamage() {
        return damage;
    }
}
