// Stand-in of the server: runs the plug-in in-process on one flat world; no physics, AI or networking.
package servidor;

import org.bukkit.entity.EnderPearl;
import org.bukkit.entity.Entity;

final class Perola extends Entidade implements EnderPearl {

    private final Entity atirador;

    Perola(Mundo mundo, Entity atirador) {
        super(mundo, atirador.getLocation(), "ENDER_PEARL");
        this.atirador = atirador;
    }

    @Override
    public Entity getShooter() {
        return atirador;
    }
}
