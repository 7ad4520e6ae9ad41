// Stand-in of the server API (Bukkit/Paper), written from the plug-in's calls; not the real thing.
package org.bukkit.event;

/** The cancelled flag lives here; the server honours it only for events that are {@link Cancellable}. */
public abstract class Event {

    private boolean cancelado;

    public boolean isCancelled() {
        return cancelado;
    }

    public void setCancelled(boolean cancelado) {
        this.cancelado = cancelado;
    }
}
