// Stand-in of the server: runs the plug-in in-process on one flat world; no physics, AI or networking.
package servidor;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import net.kyori.adventure.text.Component;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.EntityType;
import org.bukkit.event.Cancellable;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockExplodeEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.CreatureSpawnEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityExplodeEvent;
import org.bukkit.event.entity.EntityToggleGlideEvent;
import org.bukkit.event.entity.FoodLevelChangeEvent;
import org.bukkit.event.entity.ProjectileLaunchEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerItemConsumeEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.event.player.PlayerToggleFlightEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

/**
 * java -jar stubs.jar &lt;plug-in jar&gt;: loads the plug-in jar through its own class loader with
 * ./plugins/&lt;name&gt;/ as its data folder, puts Ana online, and reads lines from standard input
 * until stop or the end of input.
 */
public final class Principal {

    private static final String USO = "Linhas: /<comando> | console <comando> | jogador <nome> | op | deop"
            + " | tick [n] | tp x y z | clicar x y z | pisar x y z | ver x y z | estado | entidades"
            + " | dano <causa> <valor> | efeito <tipo> | beber <material> | voar | planar | perola"
            + " | teleporte <causa> x y z | fome | largar | morrer | sair | quebrar x y z"
            + " | colocar x y z <material> | explodir x y z <raio> | explodir-bloco x y z <raio>"
            + " | nascer <tipo> x y z [motivo] | matar | tab <linha> | stop";

    private final Servidor servidor;
    private final PrintStream saida;
    private Jogador atual;

    private Principal(Servidor servidor, PrintStream saida) {
        this.servidor = servidor;
        this.saida = saida;
    }

    public static void main(String[] args) throws Exception {
        if (args.length != 1) {
            System.err.println("uso: java -jar stubs.jar <plug-in.jar>");
            System.exit(2);
        }
        URLClassLoader carregador = new URLClassLoader(new URL[] {new File(args[0]).toURI().toURL()},
                Principal.class.getClassLoader());
        rodar(new File("."), carregador, System.in, System.out);
    }

    /** A whole session: start, the lines of entrada, stop. */
    public static void rodar(File raiz, ClassLoader carregador, InputStream entrada, PrintStream saida)
            throws IOException, ReflectiveOperationException {
        Servidor servidor = new Servidor(raiz, saida);
        servidor.carregar(carregador);
        Principal sessao = new Principal(servidor, saida);
        sessao.atual = servidor.entrar("Ana");
        BufferedReader leitor = new BufferedReader(new InputStreamReader(entrada, StandardCharsets.UTF_8));
        for (String linha = leitor.readLine(); linha != null && !linha.trim().equals("stop");
                linha = leitor.readLine()) {
            if (linha.isBlank()) {
                continue;
            }
            try {
                sessao.executar(linha.stripLeading());
            } catch (RuntimeException e) {
                saida.println("? '" + linha.trim() + "': " + e.getMessage());
                saida.println(USO);
            }
        }
        servidor.parar();
    }

    private void executar(String linha) {
        if (linha.startsWith("/")) {
            servidor.dispatchCommand(jogador(), linha.substring(1));
            return;
        }
        String[] p = linha.split("\\s+");
        switch (p[0]) {
            case "console" -> servidor.dispatchCommand(servidor.getConsoleSender(), linha.substring(8));
            case "tab" -> saida.println(String.join(" ", servidor.completar(jogador(), linha.substring(4))));
            case "jogador" -> atual = servidor.entrar(p[1]);
            case "op", "deop" -> jogador().op(p[0].equals("op"));
            case "tick" -> servidor.tick(p.length > 1 ? Integer.parseInt(p[1]) : 1);
            case "tp" -> jogador().teleport(local(p, 1));
            case "clicar", "pisar" -> servidor.chamar(new PlayerInteractEvent(jogador(),
                    p[0].equals("pisar") ? Action.PHYSICAL : Action.RIGHT_CLICK_BLOCK, bloco(p, 1)));
            case "ver" -> ver(bloco(p, 1));
            case "estado" -> estado(jogador());
            case "entidades" -> servidor.mundo().entidades().forEach(e -> saida.println(e.tipo() + " em "
                    + Entidade.posicao(e.getLocation()) + (e.nome() != null ? " '" + e.nome() + "'" : "")));
            case "dano" -> {
                double valor = Double.parseDouble(p[2]);
                if (feito(new EntityDamageEvent(jogador(), EntityDamageEvent.DamageCause.valueOf(maiusculas(p[1])), valor))) {
                    atual.setHealth(Math.max(0, atual.getHealth() - valor));
                }
            }
            case "efeito" -> saida.println(jogador().addPotionEffect(
                    new PotionEffect(PotionEffectType.valueOf(maiusculas(p[1])), 600, 0))
                    ? "efeito aplicado" : "evento cancelado");
            // Nothing is used up or applied here even when the event goes ahead, unlike a real
            // drink on the server, which takes the item from the hand and applies its effects.
            case "beber" -> feito(new PlayerItemConsumeEvent(jogador(), new ItemStack(material(p[1]), 1)));
            case "voar" -> {
                if (feito(new PlayerToggleFlightEvent(jogador())) && atual.getAllowFlight()) {
                    atual.setFlying(true);
                }
            }
            case "planar" -> {
                // No elytra and no fall are needed here, whereas on the server a player can only
                // start gliding while falling with an elytra worn.
                if (feito(new EntityToggleGlideEvent(jogador(), true))) {
                    atual.setGliding(true);
                }
            }
            case "perola" -> {
                Perola perola = new Perola(servidor.mundo(), jogador());
                if (feito(new ProjectileLaunchEvent(perola))) {
                    servidor.mundo().adicionar(perola);
                }
            }
            case "teleporte" -> {
                Location destino = local(p, 2);
                if (feito(new PlayerTeleportEvent(jogador(),
                        PlayerTeleportEvent.TeleportCause.valueOf(maiusculas(p[1]))))) {
                    // The player goes to the parsed point, not to one read back from the event, so
                    // a handler cannot change the destination the way setTo does on the server.
                    atual.teleport(destino);
                }
            }
            // Only the event fires here: the player's food level never changes, unlike the server,
            // where an uncancelled FoodLevelChangeEvent sets the new level.
            case "fome" -> feito(new FoodLevelChangeEvent(jogador()));
            // Only the event fires here: no item leaves the inventory or appears in the world,
            // unlike a real drop on the server.
            case "largar" -> feito(new PlayerDropItemEvent(jogador()));
            case "morrer" -> jogador().setHealth(0);
            case "sair" -> {
                servidor.chamar(new PlayerQuitEvent(jogador()));
                atual.sair();
                atual = null;
            }
            case "quebrar" -> {
                Block bloco = bloco(p, 1);
                if (feito(new BlockBreakEvent(bloco, jogador()))) {
                    bloco.setType(Material.AIR, true);
                }
            }
            case "colocar" -> {
                Block bloco = bloco(p, 1);
                Material material = material(p[4]);
                // The block still has its old type while handlers run here, whereas on the server
                // the block is already placed when BlockPlaceEvent fires and is put back if the
                // event is cancelled.
                if (feito(new BlockPlaceEvent(bloco, jogador()))) {
                    bloco.setType(material, true);
                }
            }
            case "explodir", "explodir-bloco" -> {
                List<Block> blocos = alcance(bloco(p, 1), Integer.parseInt(p[4]));
                Cancellable evento = p[0].equals("explodir")
                        ? new EntityExplodeEvent(blocos) : new BlockExplodeEvent(blocos);
                if (feito((org.bukkit.event.Event & Cancellable) evento)) {
                    blocos.forEach(b -> b.setType(Material.AIR, true));
                    saida.println(blocos.size() + " bloco(s) destruido(s)");
                }
            }
            case "nascer" -> {
                CreatureSpawnEvent.SpawnReason motivo = p.length > 5
                        ? CreatureSpawnEvent.SpawnReason.valueOf(maiusculas(p[5]))
                        : CreatureSpawnEvent.SpawnReason.NATURAL;
                Criatura criatura = servidor.mundo().nascer(local(p, 2), EntityType.valueOf(maiusculas(p[1])), motivo);
                saida.println(criatura != null ? p[1] + " nasceu" : "evento cancelado");
            }
            case "matar" -> List.copyOf(servidor.mundo().entidades()).forEach(e -> {
                if (e instanceof Vivo vivo && !(e instanceof Jogador)) {
                    vivo.setHealth(0);
                }
            });
            default -> throw new IllegalArgumentException("linha desconhecida");
        }
    }

    /** Passes a cancellable event and says whether what it stands for goes ahead. */
    private <T extends org.bukkit.event.Event & Cancellable> boolean feito(T evento) {
        boolean cancelado = servidor.chamar(evento).isCancelled();
        saida.println(cancelado ? "evento cancelado" : "feito");
        return !cancelado;
    }

    private Jogador jogador() {
        if (atual == null) {
            throw new IllegalStateException("nenhum jogador: use jogador <nome>");
        }
        return atual;
    }

    private Location local(String[] p, int i) {
        return new Location(servidor.mundo(), Double.parseDouble(p[i]), Double.parseDouble(p[i + 1]),
                Double.parseDouble(p[i + 2]));
    }

    private Bloco bloco(String[] p, int i) {
        return servidor.mundo().getBlockAt(Integer.parseInt(p[i]), Integer.parseInt(p[i + 1]),
                Integer.parseInt(p[i + 2]));
    }

    private static Material material(String nome) {
        Material material = Material.matchMaterial(nome);
        if (material == null) {
            throw new IllegalArgumentException("material desconhecido: " + nome);
        }
        return material;
    }

    private static String maiusculas(String texto) {
        return texto.toUpperCase(Locale.ROOT).replace('-', '_');
    }

    private List<Block> alcance(Bloco centro, int raio) {
        List<Block> blocos = new ArrayList<>();
        for (int x = -raio; x <= raio; x++) {
            for (int y = -raio; y <= raio; y++) {
                for (int z = -raio; z <= raio; z++) {
                    Bloco b = servidor.mundo().getBlockAt(centro.x() + x, centro.y() + y, centro.z() + z);
                    if (x * x + y * y + z * z <= raio * raio && b.getType() != Material.AIR) {
                        blocos.add(b);
                    }
                }
            }
        }
        return blocos;
    }

    private void ver(Bloco bloco) {
        saida.println(bloco.getBlockData().getAsString());
        Component[] linhas = servidor.mundo().texto(bloco.x(), bloco.y(), bloco.z());
        if (linhas != null) {
            saida.println("placa: " + Arrays.stream(linhas).map(Servidor::texto)
                    .collect(Collectors.joining(" / ")) + (servidor.mundo().encerada(bloco.x(), bloco.y(), bloco.z())
                    ? " (encerada)" : ""));
        }
    }

    private void estado(Jogador j) {
        saida.println(j.getName() + " em " + Entidade.posicao(j.getLocation()) + ", vida " + j.getHealth()
                + ", modo " + j.getGameMode() + ", voo " + (j.getAllowFlight() ? "permitido" : "proibido")
                + (j.voando() ? " (voando)" : "") + (j.planando() ? ", planando" : "")
                + (j.fogo() > 0 ? ", em chamas" : "") + ", op " + j.op() + ", xp " + j.experiencia());
        saida.println("efeitos: " + j.getActivePotionEffects().stream()
                .map(e -> e.getType().name()).collect(Collectors.joining(", ")));
        saida.println("inventario: " + Arrays.stream(j.getInventory().getContents())
                .filter(i -> i != null)
                .map(i -> i.getType() + " x" + i.getAmount()
                        + (i.getItemMeta().displayName() != null ? " '" + Servidor.texto(i.getItemMeta().displayName()) + "'" : ""))
                .collect(Collectors.joining(", ")));
    }
}
