// Stand-in of the server API (Bukkit/Paper), written from the plug-in's calls; not the real thing.
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;

public class EntityPotionEffectEvent extends Event implements Cancellable {

    public enum Action { ADDED, CHANGED, CLEARED, REMOVED }

    private final Entity entity;
    private final Action action;

    public EntityPotionEffectEvent(Entity entity, Action action) {
        this.entity = entity;
        this.action = action;
    }

    public Entity getEntity() {
        return entity;
    }

    public Action getAction() {
        return action;
    }
}
