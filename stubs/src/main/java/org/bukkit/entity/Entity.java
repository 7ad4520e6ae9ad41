// Stand-in of the server API (Bukkit/Paper), written from the plug-in's calls; not the real thing.
package org.bukkit.entity;

import java.util.UUID;

import net.kyori.adventure.text.Component;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.util.Vector;

public interface Entity {

    UUID getUniqueId();

    World getWorld();

    /** A copy of where the entity is. */
    Location getLocation();

    boolean teleport(Location destino);

    Vector getVelocity();

    void setVelocity(Vector velocidade);

    void setFireTicks(int ticks);

    void setFallDistance(float distancia);

    void setGravity(boolean gravidade);

    void setPersistent(boolean persistente);

    void customName(Component nome);

    Entity getVehicle();

    boolean leaveVehicle();

    /** False once the entity died or was removed. */
    boolean isValid();

    void remove();
}
