// Stand-in of the server: runs the plug-in in-process on one flat world; no physics, AI or networking.
package servidor;

import org.bukkit.Location;
import org.bukkit.entity.Firework;
import org.bukkit.inventory.meta.FireworkMeta;

final class Foguete extends Entidade implements Firework {

    private FireworkMeta meta = new FireworkMeta();

    Foguete(Mundo mundo, Location local) {
        super(mundo, local, "FIREWORK_ROCKET");
    }

    @Override
    public FireworkMeta getFireworkMeta() {
        return meta.clone();
    }

    @Override
    public void setFireworkMeta(FireworkMeta meta) {
        this.meta = meta.clone();
    }
}
