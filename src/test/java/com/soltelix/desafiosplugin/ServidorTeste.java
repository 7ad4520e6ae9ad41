package com.soltelix.desafiosplugin;

import com.soltelix.desafiosplugin.arena.Arena;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import servidor.Jogador;
import servidor.Servidor;

/** The stand-in server with the plug-in loaded from plugin.yml, as the tests drive it. */
public final class ServidorTeste {

    public final File pasta;
    public final Servidor servidor;
    public final DesafiosPlugin plugin;
    private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();

    private ServidorTeste(File pasta) throws ReflectiveOperationException {
        this.pasta = pasta;
        this.servidor = new Servidor(pasta, new PrintStream(bytes, true, StandardCharsets.UTF_8));
        this.plugin = (DesafiosPlugin) servidor.carregar(getClass().getClassLoader());
    }

    /** Starts the server in pasta, with the plug-in's own config.yml unless one is there already. */
    public static ServidorTeste iniciar(File pasta) throws ReflectiveOperationException {
        return new ServidorTeste(pasta);
    }

    /** Starts the server with this config.yml in the plug-in's data folder. */
    public static ServidorTeste iniciar(File pasta, String config) throws ReflectiveOperationException, IOException {
        File dados = new File(pasta, "plugins/DesafiosPlugin");
        Files.createDirectories(dados.toPath());
        Files.writeString(new File(dados, "config.yml").toPath(), config);
        return new ServidorTeste(pasta);
    }

    public File dados(String arquivo) {
        return new File(plugin.getDataFolder(), arquivo);
    }

    /** Everything printed since the start or the last {@link #limpar}. */
    public String saida() {
        return bytes.toString(StandardCharsets.UTF_8);
    }

    public void limpar() {
        bytes.reset();
    }

    public Jogador jogador(String nome, boolean op) {
        Jogador jogador = servidor.entrar(nome);
        jogador.op(op);
        return jogador;
    }

    public void comando(Jogador jogador, String linha) {
        servidor.dispatchCommand(jogador, linha);
    }

    /** Builds the desafio's arena in front of the op "Admin" at (0, 64, 0) and ticks until it stands. */
    public Arena criar(String desafio, long seed) {
        comando(jogador("Admin", true), "desafio criar " + desafio + " " + seed);
        for (int i = 0; i < 200 && plugin.getArenaManager().porId(desafio) == null; i++) {
            servidor.tick(1);
        }
        return plugin.getArenaManager().porId(desafio);
    }
}
