// Stand-in of the server: runs the plug-in in-process on one flat world; no physics, AI or networking.
package servidor;

import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.data.BlockData;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;
import org.yaml.snakeyaml.Yaml;

/**
 * The server: loads one plug-in from its plugin.yml, keeps the world and the players, runs the
 * scheduled tasks as it ticks, passes events to the handlers and commands to their executors.
 * Everything shown to players and the console prints as a plain line.
 */
public final class Servidor implements Server, PluginManager, BukkitScheduler {

    private final File raiz;
    private final PrintStream saida;
    private final Mundo mundo;
    private final Console console = new Console(this);
    private final Map<String, Jogador> online = new LinkedHashMap<>();
    private final Map<String, PluginCommand> comandos = new HashMap<>();
    private final Map<String, Object> padroesDePermissao = new HashMap<>();
    private final List<Ouvinte> ouvintes = new ArrayList<>();
    private final List<Tarefa> tarefas = new ArrayList<>();
    private JavaPlugin plugin;
    private boolean habilitado;
    private long tique;

    private record Ouvinte(Listener dono, Method metodo, EventPriority prioridade, boolean ignorarCancelados) {
    }

    private final class Tarefa implements BukkitTask {
        private final Runnable acao;
        private final long periodo;
        private long proximo;
        private boolean cancelada;

        Tarefa(Runnable acao, long atraso, long periodo) {
            this.acao = acao;
            this.periodo = periodo;
            this.proximo = tique + Math.max(1, atraso);
        }

        @Override
        public void cancel() {
            cancelada = true;
        }
    }

    /** @param raiz the server's folder; the plug-in's data folder is raiz/plugins/&lt;name&gt;. */
    public Servidor(File raiz, PrintStream saida) {
        this.raiz = raiz;
        this.saida = saida;
        this.mundo = new Mundo(this, "world");
        Bukkit.setServer(this);
    }

    // ---- The plug-in ----------------------------------------------------

    /** Reads plugin.yml through the loader, creates the main class and enables it. */
    public JavaPlugin carregar(ClassLoader carregador) throws ReflectiveOperationException {
        Map<String, Object> descricao;
        try (InputStream entrada = carregador.getResourceAsStream("plugin.yml")) {
            if (entrada == null) {
                throw new IllegalArgumentException("plugin.yml nao encontrado");
            }
            descricao = new Yaml().load(new String(entrada.readAllBytes(), StandardCharsets.UTF_8));
        } catch (java.io.IOException e) {
            throw new IllegalArgumentException(e);
        }
        String nome = (String) descricao.get("name");
        if (descricao.get("commands") instanceof Map<?, ?> declarados) {
            // Only command names are read here: the aliases and the permission that plugin.yml may
            // declare for a command are ignored, so an alias never dispatches and no command
            // permission is tested before the executor runs, unlike Bukkit.
            declarados.keySet().forEach(c -> comandos.put(c.toString().toLowerCase(Locale.ROOT), new PluginCommand()));
        }
        if (descricao.get("permissions") instanceof Map<?, ?> permissoes) {
            permissoes.forEach((p, dados) -> padroesDePermissao.put(p.toString(),
                    dados instanceof Map<?, ?> m ? m.get("default") : null));
        }

        Logger log = Logger.getAnonymousLogger();
        log.setUseParentHandlers(false);
        log.addHandler(new Handler() {
            @Override
            public void publish(LogRecord registro) {
                imprimir("[" + registro.getLevel() + "] [" + nome + "] " + registro.getMessage());
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });

        plugin = (JavaPlugin) Class.forName((String) descricao.get("main"), true, carregador)
                .getDeclaredConstructor().newInstance();
        plugin.iniciar(this, new File(raiz, "plugins/" + nome), log, comandos);
        habilitado = true;
        plugin.onEnable();
        return plugin;
    }

    /** Disables the plug-in, as a server stop does. */
    public void parar() {
        if (plugin != null) {
            disablePlugin(plugin);
        }
    }

    @Override
    public void disablePlugin(JavaPlugin alvo) {
        if (!habilitado || alvo != plugin) {
            return;
        }
        habilitado = false;
        plugin.onDisable();
        ouvintes.clear();
        tarefas.forEach(Tarefa::cancel);
        tarefas.clear();
    }

    public boolean habilitado() {
        return habilitado;
    }

    // ---- Events -----------------------------------------------------------

    @Override
    public void registerEvents(Listener ouvinte, JavaPlugin dono) {
        // Only public methods, declared or inherited, are found here, so a private or
        // package-private @EventHandler is never registered, unlike Bukkit, which also registers
        // handlers the listener class declares with other access.
        for (Method metodo : ouvinte.getClass().getMethods()) {
            EventHandler anotacao = metodo.getAnnotation(EventHandler.class);
            if (anotacao != null && metodo.getParameterCount() == 1
                    && Event.class.isAssignableFrom(metodo.getParameterTypes()[0])) {
                ouvintes.add(new Ouvinte(ouvinte, metodo, anotacao.priority(), anotacao.ignoreCancelled()));
            }
        }
        // A stable sort keeps the registration order within a priority.
        ouvintes.sort(Comparator.comparing(Ouvinte::prioridade));
    }

    /** Passes the event to each handler, in priority order, and returns it. */
    public <T extends Event> T chamar(T evento) {
        for (Ouvinte ouvinte : List.copyOf(ouvintes)) {
            if (!ouvinte.metodo().getParameterTypes()[0].isInstance(evento)) {
                continue;
            }
            if (ouvinte.ignorarCancelados() && evento instanceof Cancellable c && c.isCancelled()) {
                continue;
            }
            try {
                ouvinte.metodo().invoke(ouvinte.dono(), evento);
            } catch (InvocationTargetException e) {
                imprimir("[SEVERE] Erro ao passar " + evento.getClass().getSimpleName() + ": " + e.getCause());
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        return evento;
    }

    // ---- Scheduler ----------------------------------------------------------

    @Override
    public BukkitTask runTaskLater(JavaPlugin dono, Runnable acao, long atraso) {
        return agendar(acao, atraso, 0);
    }

    @Override
    public BukkitTask runTaskTimer(JavaPlugin dono, Runnable acao, long atraso, long periodo) {
        return agendar(acao, atraso, Math.max(1, periodo));
    }

    private Tarefa agendar(Runnable acao, long atraso, long periodo) {
        Tarefa tarefa = new Tarefa(acao, atraso, periodo);
        tarefas.add(tarefa);
        return tarefa;
    }

    /** Runs n server ticks; a task scheduled during a tick runs from the next one. */
    public void tick(int n) {
        for (int i = 0; i < n; i++) {
            tique++;
            for (Tarefa tarefa : List.copyOf(tarefas)) {
                if (tarefa.cancelada || tarefa.proximo > tique) {
                    continue;
                }
                try {
                    tarefa.acao.run();
                } catch (RuntimeException e) {
                    imprimir("[SEVERE] Uma tarefa falhou: " + e);
                }
                if (tarefa.periodo > 0) {
                    tarefa.proximo += tarefa.periodo;
                } else {
                    tarefa.cancel();
                }
            }
            tarefas.removeIf(t -> t.cancelada);
        }
    }

    // ---- Players and commands ---------------------------------------------

    /** The online player with this name, who joins at (0, 64, 0) if not online yet. */
    public Jogador entrar(String nome) {
        // Joining fires no PlayerJoinEvent here, unlike a real server, where join handlers see
        // each player who comes online.
        return online.computeIfAbsent(nome.toLowerCase(Locale.ROOT), n -> {
            Jogador jogador = new Jogador(this, mundo, nome);
            mundo.adicionar(jogador);
            imprimir(nome + " entrou no servidor.");
            return jogador;
        });
    }

    /** Called when a player leaves: no longer online, no longer in the world. */
    void saiu(Jogador jogador) {
        online.remove(jogador.getName().toLowerCase(Locale.ROOT));
        jogador.remove();
        imprimir(jogador.getName() + " saiu do servidor.");
    }

    boolean permissaoPadrao(String permissao, boolean op) {
        if (!padroesDePermissao.containsKey(permissao)) {
            return op;
        }
        String padrao = String.valueOf(padroesDePermissao.get(permissao)).toLowerCase(Locale.ROOT);
        return switch (padrao) {
            case "true" -> true;
            case "false" -> false;
            // Only the exact spelling "not op" gives the reversed default here, and any other
            // value falls back to op, whereas Bukkit also reads forms such as "notop" or "!op" as
            // not-op.
            case "not op" -> !op;
            default -> op;
        };
    }

    @Override
    public boolean dispatchCommand(CommandSender remetente, String linha) {
        String[] partes = linha.trim().replaceFirst("^/", "").split("\\s+");
        PluginCommand comando = comandos.get(partes[0].toLowerCase(Locale.ROOT));
        if (comando == null || comando.getExecutor() == null || !habilitado) {
            remetente.sendMessage(Component.text("Comando desconhecido: " + linha.trim()));
            return false;
        }
        String[] args = java.util.Arrays.copyOfRange(partes, 1, partes.length);
        return comando.getExecutor().onCommand(remetente, comando, partes[0], args);
    }

    /** What the tab completer offers for the line as typed, the last argument possibly empty. */
    public List<String> completar(CommandSender remetente, String linha) {
        String[] partes = linha.replaceFirst("^/", "").split(" ", -1);
        PluginCommand comando = comandos.get(partes[0].toLowerCase(Locale.ROOT));
        // With no tab completer this gives an empty list, unlike Bukkit, which then offers the
        // names of the online players.
        if (comando == null || comando.getTabCompleter() == null || partes.length < 2) {
            return List.of();
        }
        String[] args = java.util.Arrays.copyOfRange(partes, 1, partes.length);
        return comando.getTabCompleter().onTabComplete(remetente, comando, partes[0], args);
    }

    @Override
    public CommandSender getConsoleSender() {
        return console;
    }

    @Override
    public int broadcast(Component mensagem) {
        imprimir("[anuncio] " + texto(mensagem));
        return online.size();
    }

    // ---- Lookups ------------------------------------------------------------

    public Mundo mundo() {
        return mundo;
    }

    public Collection<Jogador> jogadores() {
        return online.values();
    }

    @Override
    public PluginManager getPluginManager() {
        return this;
    }

    @Override
    public BukkitScheduler getScheduler() {
        return this;
    }

    @Override
    public World getWorld(UUID id) {
        return mundo.getUID().equals(id) ? mundo : null;
    }

    @Override
    public Player getPlayer(UUID id) {
        return online.values().stream().filter(j -> j.getUniqueId().equals(id)).findFirst().orElse(null);
    }

    @Override
    public Entity getEntity(UUID id) {
        return mundo.entidade(id);
    }

    @Override
    public BlockData createBlockData(Material material) {
        return Dados.de(material);
    }

    @Override
    public BlockData createBlockData(String dado) {
        return Dados.ler(dado);
    }

    // ---- Output -------------------------------------------------------------

    static String texto(Component componente) {
        return PlainTextComponentSerializer.plainText().serialize(componente);
    }

    void imprimir(String linha) {
        saida.println(linha);
    }
}
