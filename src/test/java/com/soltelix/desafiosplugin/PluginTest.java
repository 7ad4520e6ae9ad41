/*
 * Starts the plug-in on a server in a temporary folder and checks its lifecycle. Enabling writes
 * config.yml and logs the counts, stopping ends running corridas and rewrites arenas.yml, and a
 * restart in the same folder reloads the arena with its seed. The second test checks config
 * versioning: a file with an older versao-config is archived to a .bak file and replaced, while a
 * file without the key is kept as it is.
 */
package com.soltelix.desafiosplugin;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;

import org.bukkit.GameMode;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import servidor.Jogador;

class PluginTest {

    @TempDir
    File pasta;

    @Test
    void ativarCarregaEPararEncerraCorridasESalvaArenas() throws Exception {
        ServidorTeste t = ServidorTeste.iniciar(pasta);
        assertTrue(t.dados("config.yml").isFile());
        assertTrue(t.saida().contains("[INFO] [DesafiosPlugin] DesafiosPlugin ativo com 4 desafio(s) e 0 arena(s)."));
        assertNotNull(t.criar("iniciante", 42L));
        Jogador ana = t.jogador("Ana", false);
        t.comando(ana, "desafio entrar iniciante");
        // Entering puts the player in adventure mode, which the stop has to undo.
        assertEquals(GameMode.ADVENTURE, ana.getGameMode());
        // arenas.yml must be written again by the stop itself
        Files.delete(t.dados("arenas.yml").toPath());
        t.servidor.parar();
        assertTrue(t.saida().contains("[Ana] O servidor encerrou a sua corrida."));
        assertEquals(GameMode.SURVIVAL, ana.getGameMode());
        // z back at 0.5, rather than inside the arena, shows that the stop moved Ana out.
        assertEquals(0.5, ana.getLocation().getZ());
        assertTrue(Files.readString(t.dados("arenas.yml").toPath()).contains("iniciante:"));

        ServidorTeste t2 = ServidorTeste.iniciar(pasta);
        assertTrue(t2.saida().contains("1 arena(s) carregada(s): iniciante"), t2.saida());
        assertTrue(t2.saida().contains("ativo com 4 desafio(s) e 1 arena(s)."));
        // The seed given to criar survives the restart through arenas.yml.
        assertEquals(42L, t2.plugin.getArenaManager().porId("iniciante").seed());
    }

    @Test
    void configAntigaEArquivadaESubstituida() throws Exception {
        // versao-config 0 is below the current 1 asserted below, so the file is archived byte for
        // byte and replaced.
        String velha = "versao-config: 0\ndesafios:\n  velho:\n    etapas: 2\n";
        ServidorTeste t = ServidorTeste.iniciar(pasta, velha);
        assertEquals(velha, Files.readString(t.dados("config-v0.yml.bak").toPath()));
        assertEquals(1, t.plugin.getConfig().getInt("versao-config"));
        assertTrue(Files.readString(t.dados("config.yml").toPath()).contains("versao-config: 1"));
        assertEquals(4, t.plugin.getDesafioManager().todos().size());
        // The desafio defined only in the old file is gone, and the four from the replacement are
        // loaded instead.
        assertNull(t.plugin.getDesafioManager().porId("velho"));
        assertTrue(t.saida().contains("ativo com 4 desafio(s)"));

        // without versao-config the file counts as current and stays
        ServidorTeste s = ServidorTeste.iniciar(new File(pasta, "b"), "desafios:\n  velho:\n    etapas: 2\n");
        assertFalse(s.dados("config-v0.yml.bak").exists());
        assertNotNull(s.plugin.getDesafioManager().porId("velho"));
        // The kept file yields only its own single desafio.
        assertEquals(1, s.plugin.getDesafioManager().todos().size());
    }
}
