// Stand-in of the server API (Bukkit/Paper), written from the plug-in's calls; not the real thing.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.logging.Logger;

import org.bukkit.configuration.ConfigurationSection;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.error.YAMLException;

/** A YAML file read and written through SnakeYAML. */
public class YamlConfiguration extends ConfigurationSection {

    /** An unreadable file gives an empty configuration and a warning, as the server does. */
    public static YamlConfiguration loadConfiguration(File arquivo) {
        YamlConfiguration yaml = new YamlConfiguration();
        try (Reader leitor = Files.newBufferedReader(arquivo.toPath(), StandardCharsets.UTF_8)) {
            if (new Yaml().load(leitor) instanceof Map<?, ?> raiz) {
                raiz.forEach((chave, valor) -> yaml.set(String.valueOf(chave), valor));
            }
        } catch (IOException | YAMLException e) {
            Logger.getLogger("Servidor").warning("Nao consegui ler " + arquivo + ": " + e.getMessage());
        }
        return yaml;
    }

    public void save(File arquivo) throws IOException {
        DumperOptions opcoes = new DumperOptions();
        opcoes.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        try (Writer escritor = Files.newBufferedWriter(arquivo.toPath(), StandardCharsets.UTF_8)) {
            new Yaml(opcoes).dump(paraMapa(), escritor);
        }
    }
}
