// Stand-in of the server: runs the plug-in in-process on one flat world; no physics, AI or networking.
package servidor;

import java.util.Locale;
import java.util.UUID;

import net.kyori.adventure.text.Component;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.util.Vector;

/** An entity kept in the world's list: a type name, where it is and how it moves. */
public class Entidade implements Entity {

    protected final Mundo mundo;
    private final String tipo;
    private UUID id = UUID.randomUUID();
    private Location local;
    private Vector velocidade = new Vector(0, 0, 0);
    private Component nome;
    private int fogo;
    private float queda;
    private boolean gravidade = true;
    private boolean persistente = true;
    private boolean removida;

    Entidade(Mundo mundo, Location local, String tipo) {
        this.mundo = mundo;
        this.local = local.clone();
        this.tipo = tipo;
    }

    static String posicao(Location l) {
        return String.format(Locale.ROOT, "%.1f %.1f %.1f", l.getX(), l.getY(), l.getZ());
    }

    void mudarId(UUID novo) {
        id = novo;
    }

    public String tipo() {
        return tipo;
    }

    /** The custom name as plain text, or null. */
    public String nome() {
        return nome == null ? null : Servidor.texto(nome);
    }

    public int fogo() {
        return fogo;
    }

    @Override
    public UUID getUniqueId() {
        return id;
    }

    @Override
    public World getWorld() {
        return mundo;
    }

    @Override
    public Location getLocation() {
        return local.clone();
    }

    /**
     * This always moves the entity and returns true, even for a removed entity, and fires no
     * event; on a real server a player's teleport fires PlayerTeleportEvent, which a handler can
     * cancel.
     */
    @Override
    public boolean teleport(Location destino) {
        local = destino.clone();
        return true;
    }

    @Override
    public Vector getVelocity() {
        return new Vector(velocidade.getX(), velocidade.getY(), velocidade.getZ());
    }

    /**
     * Velocity is only stored: nothing here applies velocity or gravity, so the location changes
     * only through teleport.
     */
    @Override
    public void setVelocity(Vector nova) {
        velocidade = new Vector(nova.getX(), nova.getY(), nova.getZ());
    }

    @Override
    public void setFireTicks(int ticks) {
        fogo = ticks;
    }

    @Override
    public void setFallDistance(float distancia) {
        queda = distancia;
    }

    @Override
    public void setGravity(boolean gravidade) {
        this.gravidade = gravidade;
    }

    @Override
    public void setPersistent(boolean persistente) {
        this.persistente = persistente;
    }

    @Override
    public void customName(Component nome) {
        this.nome = nome;
    }

    @Override
    public Entity getVehicle() {
        return null;
    }

    @Override
    public boolean leaveVehicle() {
        return false;
    }

    @Override
    public boolean isValid() {
        return !removida;
    }

    @Override
    public void remove() {
        removida = true;
        mundo.tirar(this);
    }
}
