// Stand-in of the server: runs the plug-in in-process on one flat world; no physics, AI or networking.
package servidor;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.Location;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.entity.LivingEntity;
import org.bukkit.event.entity.EntityPotionEffectEvent;
import org.bukkit.inventory.EntityEquipment;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

/** A living entity: health up to 20, potion effects, gliding. At 0 health it dies. */
public class Vivo extends Entidade implements LivingEntity {

    private static final double VIDA_MAXIMA = 20;

    private final Map<PotionEffectType, PotionEffect> efeitos = new LinkedHashMap<>();
    private final EntityEquipment equipamento = new EntityEquipment();
    private double vida = VIDA_MAXIMA;
    private boolean morto;
    private boolean planando;
    private boolean removerLonge = true;

    Vivo(Mundo mundo, Location local, String tipo) {
        super(mundo, local, tipo);
    }

    public boolean planando() {
        return planando;
    }

    /** What dying means for this kind of entity. */
    void morrer() {
        morto = true;
        remove();
    }

    @Override
    public double getHealth() {
        return vida;
    }

    @Override
    public void setHealth(double nova) {
        if (nova < 0 || nova > VIDA_MAXIMA) {
            throw new IllegalArgumentException("vida fora de 0.." + VIDA_MAXIMA + ": " + nova);
        }
        vida = nova;
        if (vida <= 0 && !morto) {
            morrer();
        }
    }

    void reviver() {
        morto = false;
        vida = VIDA_MAXIMA;
    }

    @Override
    public boolean isDead() {
        return morto;
    }

    @Override
    public boolean isValid() {
        return super.isValid() && !morto;
    }

    @Override
    public AttributeInstance getAttribute(Attribute atributo) {
        // Every attribute reads as 20 here, whatever is asked, unlike Bukkit, where each attribute
        // has its own instance and value.
        return () -> VIDA_MAXIMA;
    }

    @Override
    public Collection<PotionEffect> getActivePotionEffects() {
        return efeitos.values();
    }

    /** Added when no handler cancels the EntityPotionEffectEvent. */
    @Override
    public boolean addPotionEffect(PotionEffect efeito) {
        EntityPotionEffectEvent.Action acao = efeitos.containsKey(efeito.getType())
                ? EntityPotionEffectEvent.Action.CHANGED : EntityPotionEffectEvent.Action.ADDED;
        if (mundo.servidor().chamar(new EntityPotionEffectEvent(this, acao)).isCancelled()) {
            return false;
        }
        efeitos.put(efeito.getType(), efeito);
        return true;
    }

    @Override
    public void removePotionEffect(PotionEffectType tipo) {
        // Removing fires no EntityPotionEffectEvent here, unlike the server, where handlers see
        // the removal and can cancel it.
        efeitos.remove(tipo);
    }

    @Override
    public void setGliding(boolean planando) {
        this.planando = planando;
    }

    @Override
    public void setRemoveWhenFarAway(boolean remover) {
        removerLonge = remover;
    }

    @Override
    public EntityEquipment getEquipment() {
        return equipamento;
    }
}
