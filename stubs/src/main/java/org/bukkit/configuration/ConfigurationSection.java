// Stand-in of the server API (Bukkit/Paper), written from the plug-in's calls; not the real thing.
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** A section of a YAML file: keys in file order, nested sections, dotted paths. */
public class ConfigurationSection {

    protected final Map<String, Object> mapa = new LinkedHashMap<>();

    public Set<String> getKeys(boolean profundo) {
        if (!profundo) {
            return new LinkedHashSet<>(mapa.keySet());
        }
        Set<String> chaves = new LinkedHashSet<>();
        mapa.forEach((chave, valor) -> {
            chaves.add(chave);
            if (valor instanceof ConfigurationSection secao) {
                secao.getKeys(true).forEach(filha -> chaves.add(chave + "." + filha));
            }
        });
        return chaves;
    }

    public Object get(String caminho) {
        int ponto = caminho.indexOf('.');
        if (ponto < 0) {
            return mapa.get(caminho);
        }
        return mapa.get(caminho.substring(0, ponto)) instanceof ConfigurationSection secao
                ? secao.get(caminho.substring(ponto + 1)) : null;
    }

    /** A null value removes the path. A Map becomes a section. */
    public void set(String caminho, Object valor) {
        int ponto = caminho.indexOf('.');
        if (ponto >= 0) {
            String chave = caminho.substring(0, ponto);
            if (!(mapa.get(chave) instanceof ConfigurationSection)) {
                if (valor == null) {
                    return;
                }
                mapa.put(chave, new ConfigurationSection());
            }
            ((ConfigurationSection) mapa.get(chave)).set(caminho.substring(ponto + 1), valor);
        } else if (valor == null) {
            mapa.remove(caminho);
        } else if (valor instanceof Map<?, ?> filho) {
            ConfigurationSection secao = new ConfigurationSection();
            filho.forEach((k, v) -> secao.set(String.valueOf(k), v));
            mapa.put(caminho, secao);
        } else {
            mapa.put(caminho, valor);
        }
    }

    public ConfigurationSection getConfigurationSection(String caminho) {
        return get(caminho) instanceof ConfigurationSection secao ? secao : null;
    }

    public String getString(String caminho) {
        // This stub has no layer of default values, so a missing path gives null, whereas Bukkit
        // falls back to defaults that were added.
        return getString(caminho, null);
    }

    public String getString(String caminho, String padrao) {
        Object valor = get(caminho);
        // A path that holds a section gives the default in this stub, whereas Bukkit returns the
        // section's toString.
        return valor == null || valor instanceof ConfigurationSection ? padrao : valor.toString();
    }

    public int getInt(String caminho) {
        return getInt(caminho, 0);
    }

    public int getInt(String caminho, int padrao) {
        return get(caminho) instanceof Number numero ? numero.intValue() : padrao;
    }

    public long getLong(String caminho) {
        return getLong(caminho, 0L);
    }

    public long getLong(String caminho, long padrao) {
        return get(caminho) instanceof Number numero ? numero.longValue() : padrao;
    }

    public boolean getBoolean(String caminho, boolean padrao) {
        return get(caminho) instanceof Boolean valor ? valor : padrao;
    }

    /** The list's scalars as text; a missing path gives an empty list. */
    public List<String> getStringList(String caminho) {
        List<String> lista = new ArrayList<>();
        if (get(caminho) instanceof List<?> bruta) {
            for (Object item : bruta) {
                if (item != null && !(item instanceof Map) && !(item instanceof List)) {
                    lista.add(item.toString());
                }
            }
        }
        return lista;
    }

    public List<Map<?, ?>> getMapList(String caminho) {
        List<Map<?, ?>> lista = new ArrayList<>();
        if (get(caminho) instanceof List<?> bruta) {
            for (Object item : bruta) {
                if (item instanceof Map<?, ?> mapaItem) {
                    lista.add(mapaItem);
                }
            }
        }
        return lista;
    }

    /** The section as plain maps and lists, for the YAML writer. */
    protected Map<String, Object> paraMapa() {
        Map<String, Object> saida = new LinkedHashMap<>();
        mapa.forEach((chave, valor) -> saida.put(chave,
                valor instanceof ConfigurationSection secao ? secao.paraMapa() : valor));
        return saida;
    }
}
