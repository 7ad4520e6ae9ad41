// Stand-in of the server: runs the plug-in in-process on one flat world; no physics, AI or networking.
package servidor;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.kyori.adventure.bossbar.BossBar;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.title.Title;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.inventory.PlayerInventory;

/** An online player. What the player is shown prints as a line that starts with [name]. */
public final class Jogador extends Vivo implements Player {

    private final String nome;
    private final Servidor servidor;
    private final Map<String, Boolean> permissoes = new HashMap<>();
    private final PlayerInventory inventario = new PlayerInventory();
    private GameMode modo = GameMode.SURVIVAL;
    private boolean op;
    private boolean permitirVoo;
    private boolean voando;
    private int experiencia;

    Jogador(Servidor servidor, Mundo mundo, String nome) {
        super(mundo, new Location(mundo, 0.5, Mundo.CHAO + 1, 0.5), "PLAYER");
        this.servidor = servidor;
        this.nome = nome;
        // As an offline-mode server does: the UUID comes from the name.
        mudarId(UUID.nameUUIDFromBytes(("OfflinePlayer:" + nome).getBytes(StandardCharsets.UTF_8)));
    }

    public boolean op() {
        return op;
    }

    public void op(boolean op) {
        this.op = op;
    }

    /** Sets (or with null clears) a permission, overriding plugin.yml's default. */
    public void permissao(String permissao, Boolean valor) {
        if (valor == null) {
            permissoes.remove(permissao);
        } else {
            permissoes.put(permissao, valor);
        }
    }

    public boolean voando() {
        return voando;
    }

    public int experiencia() {
        return experiencia;
    }

    /** Leaves the server. */
    public void sair() {
        servidor.saiu(this);
    }

    /**
     * The inventory and experience stay as they are and nothing drops, unlike a real server, which
     * drops them unless keepInventory is on.
     */
    @Override
    void morrer() {
        servidor.imprimir(nome + " morreu.");
        servidor.chamar(new PlayerDeathEvent(this));
        // Respawns at once where the world begins, as a server with immediate respawn does.
        reviver();
        teleport(new Location(mundo, 0.5, Mundo.CHAO + 1, 0.5));
    }

    @Override
    public String getName() {
        return nome;
    }

    @Override
    public boolean hasPermission(String permissao) {
        Boolean dado = permissoes.get(permissao);
        return dado != null ? dado : servidor.permissaoPadrao(permissao, op);
    }

    @Override
    public boolean isOnline() {
        return servidor.jogadores().contains(this);
    }

    @Override
    public GameMode getGameMode() {
        return modo;
    }

    /** Creative and spectator allow flight; survival and adventure take it away. */
    @Override
    public void setGameMode(GameMode modo) {
        // No PlayerGameModeChangeEvent is fired, whereas a real server fires one and lets a
        // handler cancel the change.
        this.modo = modo;
        setAllowFlight(modo == GameMode.CREATIVE || modo == GameMode.SPECTATOR);
    }

    @Override
    public boolean getAllowFlight() {
        return permitirVoo;
    }

    @Override
    public void setAllowFlight(boolean permitir) {
        permitirVoo = permitir;
        if (!permitir) {
            voando = false;
        }
    }

    @Override
    public void setFlying(boolean voando) {
        if (voando && !permitirVoo) {
            throw new IllegalArgumentException(nome + " nao pode voar");
        }
        this.voando = voando;
    }

    @Override
    public PlayerInventory getInventory() {
        return inventario;
    }

    /**
     * This only adds to a running total, while a real player also gains levels from it.
     */
    @Override
    public void giveExp(int quantidade) {
        experiencia += quantidade;
    }

    private void mostrar(String texto) {
        servidor.imprimir("[" + nome + "] " + texto);
    }

    @Override
    public void sendMessage(Component mensagem) {
        mostrar(Servidor.texto(mensagem));
    }

    @Override
    public void sendActionBar(Component mensagem) {
        mostrar("(barra de acao) " + Servidor.texto(mensagem));
    }

    @Override
    public void showTitle(Title titulo) {
        mostrar("(titulo) " + Servidor.texto(titulo.title()) + " | " + Servidor.texto(titulo.subtitle()));
    }

    @Override
    public void showBossBar(BossBar barra) {
        mostrar("(barra de chefe) " + Servidor.texto(barra.name()));
    }

    @Override
    public void hideBossBar(BossBar barra) {
        mostrar("(barra de chefe some) " + Servidor.texto(barra.name()));
    }

    /**
     * The location, volume and pitch are ignored; only the sound is shown.
     */
    @Override
    public void playSound(Location onde, Sound som, float volume, float tom) {
        mostrar("(som) " + som);
    }
}
