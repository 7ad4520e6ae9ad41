/*
 * Handles the /desafio command and its tab completion from a single table of subcommands.
 * onCommand looks up the first word case-insensitively in SUBS. It then checks permission, whether
 * the sender must be a player, and whether a required argument is present, in that order, before
 * switching on the name to a private handler. The same table drives the usage listing and the
 * first-word completions, so a subcommand the sender may not use is neither shown nor suggested.
 * Handlers reach shared state only through the plugin's managers: desafios by id, arenas stored
 * under a desafio's id, running corridas and records.
 */
package com.soltelix.desafiosplugin.command;

import com.soltelix.desafiosplugin.DesafiosPlugin;
import com.soltelix.desafiosplugin.arena.Arena;
import com.soltelix.desafiosplugin.arena.ArenaManager;
import com.soltelix.desafiosplugin.corrida.Corrida;
import com.soltelix.desafiosplugin.corrida.CorridaManager;
import com.soltelix.desafiosplugin.corrida.Recordes;
import com.soltelix.desafiosplugin.desafio.Desafio;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

/**
 * O comando {@code /desafio}: entrar, sair, criar, remover, ranking, lista e recarregar.
 */
public final class DesafioCommand implements CommandExecutor, TabCompleter {

    /** A subcommand, its arguments as shown in the usage, and the permission it needs (null: none). */
    private record Sub(String nome, String argumentos, String descricao, String permissao) {

        /**
         * Leaves out the trailing space when argumentos is empty; for example, lista gives
         * "/desafio lista" and criar gives "/desafio criar <desafio> [seed]".
         */
        String uso() {
            return "/desafio " + nome + (argumentos.isEmpty() ? "" : " " + argumentos);
        }

        /**
         * A null permission lets any sender through; otherwise the sender's hasPermission decides.
         */
        boolean liberado(CommandSender sender) {
            return permissao == null || sender.hasPermission(permissao);
        }
    }

    /** In the order the usage lists them. */
    private static final List<Sub> SUBS = List.of(
            new Sub("entrar", "<desafio>", "entra na arena de um desafio", "desafios.use"),
            new Sub("sair", "", "abandona o desafio atual", null),
            new Sub("criar", "<desafio> [seed]", "constroi a arena de um desafio a sua frente", "desafios.criar"),
            new Sub("remover", "<arena>", "remove uma arena e devolve os blocos de antes", "desafios.criar"),
            new Sub("ranking", "<desafio>", "os 10 melhores tempos de um desafio", null),
            new Sub("lista", "", "lista os desafios", null),
            new Sub("recarregar", "", "rele o config.yml e o arenas.yml", "desafios.criar"));

    /**
     * These handlers cast the sender to Player, so membership here is checked before the switch to
     * keep the console away from those casts.
     */
    private static final Set<String> SO_JOGADOR = Set.of("entrar", "sair", "criar");

    private final DesafiosPlugin plugin;

    public DesafioCommand(DesafiosPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // No arguments, or a first word that matches no subcommand, shows the usage listing
        // instead. Returning true keeps Bukkit from also printing the command's plugin.yml usage.
        Sub sub = args.length == 0 ? null : acharSub(args[0]);
        if (sub == null) {
            mostrarUso(sender);
            return true;
        }
        // Permission is checked before the player-only rule, so a player without desafios.criar is
        // told about permission first.
        if (!sub.liberado(sender)) {
            sender.sendMessage(Component.text("Sem permissao para usar /desafio " + sub.nome() + ".",
                    NamedTextColor.RED));
            return true;
        }
        if (SO_JOGADOR.contains(sub.nome()) && !(sender instanceof Player)) {
            sender.sendMessage(Component.text("Apenas jogadores podem usar /desafio " + sub.nome() + ".",
                    NamedTextColor.RED));
            return true;
        }
        // A required argument is the one written as <...> in the usage.
        if (sub.argumentos().startsWith("<") && args.length < 2) {
            // For example, a bare "/desafio entrar" gets back "Uso: /desafio entrar <desafio>". An
            // optional [seed] never triggers this.
            sender.sendMessage(Component.text("Uso: " + sub.uso(), NamedTextColor.YELLOW));
            return true;
        }

        // The cases that read args[1] rely on the required-argument check above. A name with no
        // case here does nothing and still returns true.
        switch (sub.nome()) {
            case "entrar" -> entrar((Player) sender, args[1]);
            case "sair" -> sair((Player) sender);
            case "criar" -> criar((Player) sender, args);
            case "remover" -> remover(sender, args[1]);
            case "ranking" -> ranking(sender, args[1]);
            case "lista" -> lista(sender);
            case "recarregar" -> recarregar(sender);
        }
        return true;
    }

    private void mostrarUso(CommandSender sender) {
        sender.sendMessage(Component.text("Comandos de desafio:", NamedTextColor.GOLD));
        for (Sub sub : SUBS) {
            if (!sub.liberado(sender)) continue;
            sender.sendMessage(Component.text(sub.uso(), NamedTextColor.YELLOW)
                    .append(Component.text(" - " + sub.descricao(), NamedTextColor.GRAY)));
        }
    }

    /**
     * Resolves the desafio first, reporting an unknown id, then looks up the arena stored under
     * that desafio's id. Only when both exist does it hand the run to tentarIniciar.
     */
    private void entrar(Player jogador, String id) {
        Desafio desafio = desafio(jogador, id);
        if (desafio == null) return;
        // Arenas are keyed by the id of the desafio they were built for.
        Arena arena = plugin.getArenaManager().porId(desafio.id());
        if (arena == null) {
            jogador.sendMessage(Component.text("O desafio '" + desafio.id() + "' ainda nao tem arena construida.",
                    NamedTextColor.RED));
            return;
        }
        plugin.getCorridaManager().tentarIniciar(jogador, desafio, arena);
    }

    private void sair(Player jogador) {
        // A false result from encerrar is the only case that gets a message here; a true result
        // leaves any message to the end of the corrida.
        if (!plugin.getCorridaManager().encerrar(jogador, CorridaManager.Fim.DESISTIU)) {
            jogador.sendMessage(Component.text("Voce nao esta em nenhum desafio.", NamedTextColor.YELLOW));
        }
    }

    private void criar(Player jogador, String[] args) {
        Desafio desafio = desafio(jogador, args[1]);
        if (desafio == null) return;

        // Stays null when no third word is given, and planejar then receives null. A non-integer
        // such as "1.5" stops the command with a message before anything is planned.
        Long seed = null;
        if (args.length >= 3) {
            try {
                seed = Long.parseLong(args[2]);
            } catch (NumberFormatException e) {
                jogador.sendMessage(Component.text("Seed invalida: '" + args[2] + "'. Use um numero inteiro.",
                        NamedTextColor.RED));
                return;
            }
        }

        ArenaManager arenas = plugin.getArenaManager();
        // The planned arena is checked before anything is built: first its id against registered
        // arenas, then whether it fits in this world. motivoParaNaoCaber returns null when the
        // arena fits.
        Arena arena = arenas.planejar(desafio, jogador.getLocation(), seed);
        // The id follows the desafio (the tests' "iniciante" arena), so a second criar for the
        // same desafio is refused whatever seed is given, until the first arena is removed.
        if (arenas.porId(arena.id()) != null) {
            jogador.sendMessage(Component.text("A arena '" + arena.id() + "' ja existe. Remova antes com "
                    + "/desafio remover " + arena.id() + ".", NamedTextColor.RED));
            return;
        }
        String motivo = arenas.motivoParaNaoCaber(arena, jogador.getWorld());
        if (motivo != null) {
            jogador.sendMessage(Component.text("A arena nao cabe aqui: " + motivo, NamedTextColor.RED));
            return;
        }

        // The arena is registered (saved, protected, enterable) only once every block is placed.
        plugin.getArenaBuilder().construir(arena, desafio, jogador.getWorld(), jogador,
                () -> arenas.registrar(arena));
    }

    /**
     * Takes an arena id, not a desafio id. An unknown id is reported and nothing else happens.
     */
    private void remover(CommandSender sender, String id) {
        ArenaManager arenas = plugin.getArenaManager();
        Arena arena = arenas.porId(id);
        if (arena == null) {
            sender.sendMessage(Component.text("Arena '" + id + "' nao existe.", NamedTextColor.RED));
            return;
        }

        // Runs in this arena end before its blocks start to be restored.
        CorridaManager corridas = plugin.getCorridaManager();
        // Runs are matched by arena id, so every runner in this arena is ended with Fim.SERVIDOR,
        // not just the first one found.
        for (Corrida corrida : corridas.emAndamento()) {
            if (corrida.arena().id().equals(arena.id())) {
                corridas.encerrar(corrida.jogador(), CorridaManager.Fim.SERVIDOR);
            }
        }
        // The manager forgets the arena only in the callback after the builder has restored the
        // blocks; until then porId still returns it.
        plugin.getArenaBuilder().remover(arena.id(), sender, () -> arenas.esquecer(arena.id()));
    }

    private void ranking(CommandSender sender, String id) {
        Desafio desafio = desafio(sender, id);
        if (desafio == null) return;

        // Asks for at most 10 marks and prints them in the order returned, numbered from 1.
        List<Recordes.Marca> marcas = plugin.getRecordes().ranking(desafio.id(), 10);
        if (marcas.isEmpty()) {
            sender.sendMessage(Component.text("Ninguem venceu " + desafio.nome() + " ainda.",
                    NamedTextColor.YELLOW));
            return;
        }

        sender.sendMessage(Component.text("Ranking de " + desafio.nome() + ":", NamedTextColor.GOLD));
        for (int i = 0; i < marcas.size(); i++) {
            Recordes.Marca marca = marcas.get(i);
            // For example, a mark of 90000 ms with 2 falls prints "2. Bia - 01:30.0, 2 queda(s)".
            sender.sendMessage(Component.text((i + 1) + ". " + marca.nome() + " - "
                    + Corrida.formatarTempo(marca.tempoMs()) + ", " + marca.mortes() + " queda(s)",
                    NamedTextColor.YELLOW));
        }
    }

    private void lista(CommandSender sender) {
        Collection<Desafio> desafios = plugin.getDesafioManager().todos();
        if (desafios.isEmpty()) {
            sender.sendMessage(Component.text("Nenhum desafio no config.yml.", NamedTextColor.YELLOW));
            return;
        }

        sender.sendMessage(Component.text("Desafios:", NamedTextColor.GOLD));
        for (Desafio desafio : desafios) {
            // temTempoLimite chooses between the limit in seconds, such as "300s", and "sem
            // limite".
            String tempo = desafio.temTempoLimite() ? desafio.tempoLimite() + "s" : "sem limite";
            // An arena counts as ready when one is registered under the desafio's id, the same
            // lookup that entrar uses.
            boolean construida = plugin.getArenaManager().porId(desafio.id()) != null;
            sender.sendMessage(Component.text(desafio.nome() + " (" + desafio.id() + ") ", NamedTextColor.WHITE)
                    .append(Component.text(desafio.dificuldade().rotulo(), desafio.dificuldade().cor()))
                    .append(Component.text(" - " + desafio.etapas() + " etapas, " + tempo + ", ",
                            NamedTextColor.GRAY))
                    .append(construida
                            ? Component.text("arena pronta", NamedTextColor.GREEN)
                            : Component.text("sem arena", NamedTextColor.RED)));
        }
    }

    /**
     * reloadConfig runs first, so DesafioManager.carregar runs after config.yml has been reread.
     * The counts in the message are taken from the managers afterwards; for example, a config cut
     * before pesadelo reports "3 desafio(s)".
     */
    private void recarregar(CommandSender sender) {
        plugin.reloadConfig();
        plugin.getDesafioManager().carregar();
        plugin.getArenaManager().carregar();
        sender.sendMessage(Component.text("Recarregado: " + plugin.getDesafioManager().todos().size()
                + " desafio(s) e " + plugin.getArenaManager().todas().size() + " arena(s).",
                NamedTextColor.GREEN));
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        // Only the first two words get suggestions; a third word or later returns the empty list
        // early.
        List<String> opcoes = new ArrayList<>();
        // Permitted names are offered in SUBS order; for example, a non-op player in the tests
        // gets entrar, sair, ranking and lista.
        if (args.length == 1) {
            for (Sub sub : SUBS) {
                if (sub.liberado(sender)) opcoes.add(sub.nome());
            }
        } else if (args.length == 2) {
            // Nothing is suggested after a subcommand the sender may not use.
            Sub sub = acharSub(args[0]);
            if (sub == null || !sub.liberado(sender)) return opcoes;
            switch (sub.nome()) {
                // entrar, criar and ranking complete desafio ids, while remover completes ids of
                // arenas that already exist.
                case "entrar", "criar", "ranking" -> opcoes.addAll(plugin.getDesafioManager().ids());
                case "remover" -> {
                    for (Arena arena : plugin.getArenaManager().todas()) opcoes.add(arena.id());
                }
                default -> { /* sem argumento */ }
            }
        } else {
            return opcoes;
        }

        // The word being typed filters the options by a case-insensitive prefix. "R" keeps
        // remover, ranking and recarregar, and an empty word keeps every option.
        String prefixo = args[args.length - 1].toLowerCase(Locale.ROOT);
        opcoes.removeIf(opcao -> !opcao.toLowerCase(Locale.ROOT).startsWith(prefixo));
        return opcoes;
    }

    /** The desafio with this id, or null after telling the sender it does not exist. */
    private Desafio desafio(CommandSender sender, String id) {
        Desafio desafio = plugin.getDesafioManager().porId(id);
        if (desafio == null) {
            sender.sendMessage(Component.text("Desafio '" + id + "' nao existe. Veja /desafio lista.",
                    NamedTextColor.RED));
        }
        return desafio;
    }

    /**
     * Linear case-insensitive search over SUBS that returns null when nothing matches; "ENTRAR"
     * finds entrar.
     */
    private static Sub acharSub(String nome) {
        for (Sub sub : SUBS) {
            if (sub.nome().equalsIgnoreCase(nome)) return sub;
        }
        return null;
    }
}
