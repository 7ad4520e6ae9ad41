// Stand-in of the server API (Bukkit/Paper), written from the plug-in's calls; not the real thing.
package org.bukkit.event.entity;

import org.bukkit.Location;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;

public class CreatureSpawnEvent extends Event implements Cancellable {

    public enum SpawnReason { NATURAL, SPAWNER, SPAWNER_EGG, BREEDING, COMMAND, CUSTOM, DEFAULT }

    private final Location location;
    private final SpawnReason reason;

    public CreatureSpawnEvent(Location location, SpawnReason reason) {
        this.location = location;
        this.reason = reason;
    }

    public Location getLocation() {
        return location;
    }

    public SpawnReason getSpawnReason() {
        return reason;
    }
}
