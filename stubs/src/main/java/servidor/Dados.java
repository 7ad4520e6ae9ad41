// Stand-in of the server: runs the plug-in in-process on one flat world; no physics, AI or networking.
package servidor;

import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.Material;
import org.bukkit.block.BlockFace;
import org.bukkit.block.data.type.Lantern;
import org.bukkit.block.data.type.Switch;

/**
 * A block state: the material and the states it has (a lantern's hanging, a button's face and
 * facing, an observer's or wall sign's facing), in the text form minecraft:name[state=value,...].
 */
final class Dados implements Lantern, Switch {

    private static final Pattern FORMA = Pattern.compile("(?:minecraft:)?([a-z0-9_]+)(?:\\[(.*)])?");

    private final Material material;
    private final Map<String, String> estados;

    private Dados(Material material, Map<String, String> estados) {
        this.material = material;
        this.estados = estados;
    }

    /**
     * Only hanging, face and facing are tracked, while on a real server a lantern also has
     * waterlogged and a button has powered, so getAsString prints fewer states and ler rejects
     * those states.
     */
    static Dados de(Material material) {
        Map<String, String> estados = new TreeMap<>();
        if (material == Material.LANTERN || material == Material.SOUL_LANTERN) {
            estados.put("hanging", "false");
        }
        if (material.name().endsWith("_BUTTON")) {
            estados.put("face", "wall");
        }
        if (material.name().endsWith("_BUTTON") || material == Material.OBSERVER
                || material == Material.OAK_WALL_SIGN) {
            estados.put("facing", "north");
        }
        return new Dados(material, estados);
    }

    /** @throws IllegalArgumentException for an unknown block, state or value. */
    static Dados ler(String texto) {
        Matcher m = FORMA.matcher(texto.trim());
        Material material = m.matches() ? Material.matchMaterial(m.group(1)) : null;
        if (material == null) {
            throw new IllegalArgumentException("bloco desconhecido: " + texto);
        }
        Dados dado = de(material);
        if (m.group(2) != null && !m.group(2).isEmpty()) {
            for (String par : m.group(2).split(",")) {
                String[] kv = par.split("=", 2);
                String valor = kv.length == 2 ? kv[1].trim() : "";
                switch (kv[0].trim()) {
                    case "hanging" -> {
                        if (!valor.equals("true") && !valor.equals("false")) {
                            throw new IllegalArgumentException("hanging invalido: " + texto);
                        }
                        dado.setHanging(Boolean.parseBoolean(valor));
                    }
                    case "facing" -> dado.setFacing(BlockFace.valueOf(valor.toUpperCase(Locale.ROOT)));
                    case "face" -> dado.setAttachedFace(AttachedFace.valueOf(valor.toUpperCase(Locale.ROOT)));
                    default -> throw new IllegalArgumentException("estado desconhecido em " + texto);
                }
            }
        }
        return dado;
    }

    Dados copia() {
        return new Dados(material, new TreeMap<>(estados));
    }

    private void mudar(String estado, String valor) {
        if (!estados.containsKey(estado)) {
            throw new IllegalArgumentException(material + " nao tem o estado " + estado);
        }
        estados.put(estado, valor);
    }

    @Override
    public void setHanging(boolean pendurada) {
        mudar("hanging", String.valueOf(pendurada));
    }

    /**
     * Any face is accepted here, such as UP on a button, where a real server throws for a face the
     * block cannot have.
     */
    @Override
    public void setFacing(BlockFace face) {
        mudar("facing", face.name().toLowerCase(Locale.ROOT));
    }

    @Override
    public void setAttachedFace(AttachedFace face) {
        mudar("face", face.name().toLowerCase(Locale.ROOT));
    }

    @Override
    public Material getMaterial() {
        return material;
    }

    @Override
    public String getAsString() {
        StringBuilder texto = new StringBuilder("minecraft:").append(material.name().toLowerCase(Locale.ROOT));
        if (!estados.isEmpty()) {
            texto.append('[');
            estados.forEach((k, v) -> texto.append(k).append('=').append(v).append(','));
            texto.setCharAt(texto.length() - 1, ']');
        }
        return texto.toString();
    }

    /**
     * This needs every state to be equal, whereas Bukkit's matches ignores the states the argument
     * left unspecified.
     */
    @Override
    public boolean matches(org.bukkit.block.data.BlockData outro) {
        return outro instanceof Dados d && d.material == material && d.estados.equals(estados);
    }

    @Override
    public String toString() {
        return getAsString();
    }
}
