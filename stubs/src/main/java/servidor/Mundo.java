// Stand-in of the server: runs the plug-in in-process on one flat world; no physics, AI or networking.
package servidor;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;

import net.kyori.adventure.text.Component;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Arrow;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Firework;
import org.bukkit.event.entity.CreatureSpawnEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.Vector;

/** One flat world: stone up to y 63, air above, from -64 to 320. */
public final class Mundo implements World {

    static final int CHAO = 63;

    private final Servidor servidor;
    private final String nome;
    private final UUID id;
    private final Map<Posicao, Dados> blocos = new HashMap<>();
    private final Map<Posicao, Component[]> textos = new HashMap<>();
    private final Map<Posicao, Boolean> enceradas = new HashMap<>();
    private final List<Entidade> entidades = new ArrayList<>();

    record Posicao(int x, int y, int z) {
    }

    Mundo(Servidor servidor, String nome) {
        this.servidor = servidor;
        this.nome = nome;
        // Derived from the name, so the world keeps its UID across restarts.
        this.id = UUID.nameUUIDFromBytes(("mundo:" + nome).getBytes(StandardCharsets.UTF_8));
    }

    Servidor servidor() {
        return servidor;
    }

    String nome() {
        return nome;
    }

    @Override
    public UUID getUID() {
        return id;
    }

    @Override
    public int getMinHeight() {
        return -64;
    }

    @Override
    public int getMaxHeight() {
        return 320;
    }

    @Override
    public Bloco getBlockAt(int x, int y, int z) {
        return new Bloco(this, x, y, z);
    }

    Dados dados(int x, int y, int z) {
        Dados dado = blocos.get(new Posicao(x, y, z));
        if (dado != null) {
            return dado;
        }
        return Dados.de(y >= getMinHeight() && y <= CHAO ? Material.STONE : Material.AIR);
    }

    void por(int x, int y, int z, Dados dado) {
        Posicao onde = new Posicao(x, y, z);
        if (dados(x, y, z).getMaterial() != dado.getMaterial()) {
            textos.remove(onde);
            enceradas.remove(onde);
        }
        blocos.put(onde, dado.copia());
    }

    /** The sign's four lines, or null when nothing was written there. */
    public Component[] texto(int x, int y, int z) {
        return textos.get(new Posicao(x, y, z));
    }

    public boolean encerada(int x, int y, int z) {
        return enceradas.getOrDefault(new Posicao(x, y, z), false);
    }

    void escrever(int x, int y, int z, Component[] linhas, boolean encerada) {
        textos.put(new Posicao(x, y, z), linhas.clone());
        enceradas.put(new Posicao(x, y, z), encerada);
    }

    // ---- Entities -------------------------------------------------------------

    public List<Entidade> entidades() {
        return entidades;
    }

    void adicionar(Entidade entidade) {
        entidades.add(entidade);
    }

    void tirar(Entidade entidade) {
        entidades.remove(entidade);
    }

    Entidade entidade(UUID uuid) {
        return entidades.stream().filter(e -> e.getUniqueId().equals(uuid)).findFirst().orElse(null);
    }

    /** A creature, after a CreatureSpawnEvent that no handler cancelled; null otherwise. */
    Criatura nascer(Location onde, EntityType tipo, CreatureSpawnEvent.SpawnReason motivo) {
        if (servidor.chamar(new CreatureSpawnEvent(onde, motivo)).isCancelled()) {
            return null;
        }
        Criatura criatura = new Criatura(this, onde, tipo);
        adicionar(criatura);
        return criatura;
    }

    @Override
    public Entity spawnEntity(Location onde, EntityType tipo) {
        Criatura criatura = nascer(onde, tipo, CreatureSpawnEvent.SpawnReason.CUSTOM);
        // A cancelled spawn still hands back the creature, which is not in the world.
        return criatura != null ? criatura : new Criatura(this, onde, tipo);
    }

    @Override
    public <T extends Entity> T spawn(Location onde, Class<T> classe, Consumer<? super T> antes) {
        // Only fireworks are made here, whereas a real world spawns any spawnable entity class.
        if (classe != Firework.class) {
            throw new IllegalArgumentException("o servidor nao cria " + classe.getSimpleName());
        }
        T entidade = classe.cast(new Foguete(this, onde));
        antes.accept(entidade);
        adicionar((Entidade) entidade);
        return entidade;
    }

    @Override
    public Arrow spawnArrow(Location onde, Vector direcao, float velocidade, float espalhamento) {
        // Spread is ignored, where a real world adds a random deviation: the velocity is the
        // direction scaled to length speed, so (3, 0, 4) at speed 2 gives (1.2, 0, 1.6).
        Flecha flecha = new Flecha(this, onde);
        double tamanho = Math.sqrt(direcao.getX() * direcao.getX() + direcao.getY() * direcao.getY()
                + direcao.getZ() * direcao.getZ());
        flecha.setVelocity(new Vector(direcao.getX() / tamanho * velocidade,
                direcao.getY() / tamanho * velocidade, direcao.getZ() / tamanho * velocidade));
        adicionar(flecha);
        return flecha;
    }

    @Override
    public Entity dropItemNaturally(Location onde, ItemStack item) {
        // The drop lands exactly at the given location as a plain entity, not as an Item with a
        // random offset as on a real server.
        Entidade largado = new Entidade(this, onde, "ITEM " + item.getType() + " x" + item.getAmount());
        adicionar(largado);
        return largado;
    }

    @Override
    public List<Entity> getNearbyEntities(Location centro, double x, double y, double z) {
        List<Entity> perto = new ArrayList<>();
        for (Entidade e : entidades) {
            Location l = e.getLocation();
            // Only each entity's position is compared, not its bounding box as a real world does.
            if (Math.abs(l.getX() - centro.getX()) <= x && Math.abs(l.getY() - centro.getY()) <= y
                    && Math.abs(l.getZ() - centro.getZ()) <= z) {
                perto.add(e);
            }
        }
        return perto;
    }

    @Override
    public void playSound(Location onde, Sound som, float volume, float tom) {
        // Volume and pitch are ignored.
        servidor.imprimir("(som) " + som + " em " + Entidade.posicao(onde));
    }
}
