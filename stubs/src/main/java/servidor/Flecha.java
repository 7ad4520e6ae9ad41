// Stand-in of the server: runs the plug-in in-process on one flat world; no physics, AI or networking.
package servidor;

import org.bukkit.Location;
import org.bukkit.entity.Arrow;

final class Flecha extends Entidade implements Arrow {

    private double dano = 2;
    private PickupStatus coleta = PickupStatus.ALLOWED;

    Flecha(Mundo mundo, Location local) {
        super(mundo, local, "ARROW");
    }

    @Override
    public void setDamage(double dano) {
        this.dano = dano;
    }

    @Override
    public void setPickupStatus(PickupStatus status) {
        coleta = status;
    }
}
