// Stand-in of the server API (Bukkit/Paper), written from the plug-in's calls; not the real thing.
package org.bukkit.entity;

public interface AbstractArrow extends Entity {

    enum PickupStatus { DISALLOWED, ALLOWED, CREATIVE_ONLY }

    void setDamage(double dano);

    void setPickupStatus(PickupStatus status);
}
