// Stand-in of the server: runs the plug-in in-process on one flat world; no physics, AI or networking.
package servidor;

import org.bukkit.Location;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Mob;

/** A mob: it stands where it spawned and keeps its target, with no AI. */
public final class Criatura extends Vivo implements Mob {

    private LivingEntity alvo;

    Criatura(Mundo mundo, Location local, EntityType tipo) {
        super(mundo, local, tipo.name());
    }

    public LivingEntity alvo() {
        return alvo;
    }

    @Override
    public void setTarget(LivingEntity alvo) {
        this.alvo = alvo;
    }
}
