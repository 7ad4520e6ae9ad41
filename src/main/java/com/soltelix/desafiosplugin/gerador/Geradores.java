package com.soltelix.desafiosplugin.gerador;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;

/** Fábrica e sorteador dos geradores de etapa. Novo gerador: implemente Gerador e registre aqui. */
public final class Geradores {

    /**
     * Insertion order is kept, so for a given seed sortear picks the same generators.
     */
    private static final Map<String, Gerador> POR_ID = new LinkedHashMap<>();

    static {
        registrar(new GeradorLabirinto());
        registrar(new GeradorParkour());
        registrar(new GeradorLava());
        registrar(new GeradorGelo());
        registrar(new GeradorDardos());
        registrar(new GeradorMobs());
        registrar(new GeradorPortas());
        registrar(new GeradorPonte());
    }

    private Geradores() {}

    private static void registrar(Gerador gerador) {
        // A second generator with the same id replaces the first.
        POR_ID.put(gerador.id(), gerador);
    }

    public static Gerador porId(String id) {
        // Lookup lowercases the input, so ids must be registered in lowercase to be found.
        return id == null ? null : POR_ID.get(id.toLowerCase(Locale.ROOT));
    }

    public static Set<String> ids() {
        // This is a live view of the registry keys, not a copy.
        return POR_ID.keySet();
    }

    /**
     * Escolhe a ordem das etapas: sorteia entre os geradores compatíveis com a dificuldade e
     * a whitelist (se houver), tentando não repetir o mesmo gerador em etapas seguidas.
     */
    public static List<String> sortear(int etapas, Dificuldade dificuldade, List<String> permitidos, Random rnd) {
        List<Gerador> possiveis = new ArrayList<>();
        for (Gerador gerador : POR_ID.values()) {
            // A null or empty whitelist allows every generator. Matching is exact, with no
            // lowercasing.
            boolean liberado = permitidos == null || permitidos.isEmpty() || permitidos.contains(gerador.id());
            if (liberado && gerador.aceita(dificuldade)) possiveis.add(gerador);
        }
        // The fallback ignores both the whitelist and aceita.
        if (possiveis.isEmpty()) possiveis.addAll(POR_ID.values()); // nunca fica sem opção

        List<String> sorteadas = new ArrayList<>(etapas);
        String anterior = null;
        for (int i = 0; i < etapas; i++) {
            Gerador escolhido = possiveis.get(rnd.nextInt(possiveis.size()));
            // There is only one redraw, so the same generator can still appear twice in a row.
            if (possiveis.size() > 1 && escolhido.id().equals(anterior)) {
                escolhido = possiveis.get(rnd.nextInt(possiveis.size()));
            }
            anterior = escolhido.id();
            sorteadas.add(escolhido.id());
        }
        return sorteadas;
    }
}
