package com.soltelix.desafiosplugin.arena;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Logger;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.bukkit.Bukkit;
import org.bukkit.block.data.BlockData;

/**
 * Arquivo com os blocos de cada arena: binário comprimido com gzip, com uma
 * paleta dos estados de bloco distintos e, para cada posição, o índice na paleta.
 */
public final class RegistroBlocos {

    /** Assinatura "DSAF" no começo do arquivo. */
    private static final byte[] ASSINATURA = {'D', 'S', 'A', 'F'};
    /**
     * Written right after the signature. carregar rejects any file whose version differs.
     */
    private static final int VERSAO = 1;
    private static final String SUFIXO = ".bin.gz";

    /**
     * A chave vira nome de arquivo: só letras minúsculas, números, ponto,
     * hífen e sublinhado.
     */
    private static final Pattern CHAVE_VALIDA = Pattern.compile("[a-z0-9._-]{1,64}");

    private final Path pasta;
    private final Logger log;

    /** Os blocos lidos e o mundo a que pertencem. */
    public record Salvo(UUID mundo, List<BlocoSalvo> blocos) {
    }

    public RegistroBlocos(Path pasta, Logger log) {
        this.pasta = pasta;
        this.log = log;
    }

    public static boolean chaveValida(String chave) {
        return CHAVE_VALIDA.matcher(chave).matches();
    }

    public boolean existe(String chave) {
        return Files.isRegularFile(arquivo(chave));
    }

    /**
     * Salva os blocos da arena. Escreve num arquivo temporário e move por cima
     * do antigo, então nunca fica meio gravado. Não lança: falhas viram aviso
     * no log.
     */
    public void salvar(String chave, UUID mundo, List<BlocoSalvo> blocos) {
        if (!chaveValida(chave)) {
            log.warning("Arena '" + chave + "' nao foi salva: a chave nao serve como nome de arquivo. "
                    + "Use apenas letras minusculas, numeros, ponto, hifen e sublinhado.");
            return;
        }
        // An empty list deletes the file, so carregar later returns null rather than an empty
        // Salvo.
        if (blocos.isEmpty()) {
            // Sem blocos, não há o que guardar: apaga o arquivo antigo, se houver.
            apagar(chave);
            return;
        }

        // Paleta: cada estado distinto recebe um índice, na ordem em que aparece.
        Map<String, Integer> paleta = new LinkedHashMap<>();
        for (BlocoSalvo b : blocos) {
            // getAsString is the full state, so the same material with another facing gets its own
            // entry. Indices start at 0, in order of first appearance.
            paleta.computeIfAbsent(b.dado().getAsString(), s -> paleta.size());
        }
        // O índice é gravado em 2 bytes sem sinal.
        if (paleta.size() > 65535) {
            log.severe("Arena '" + chave + "' tem " + paleta.size()
                    + " estados de bloco distintos, acima do limite de 65535. Nao foi salva.");
            return;
        }

        Path destino = arquivo(chave);
        // The temporary file sits in the same folder as the destination.
        Path temporario = destino.resolveSibling(destino.getFileName() + ".tmp");
        try {
            Files.createDirectories(pasta);
            // try-with-resources closes the streams before the move, which writes the gzip
            // trailer. Moving inside the block would publish an incomplete file.
            try (OutputStream saida = Files.newOutputStream(temporario);
                 DataOutputStream dados = new DataOutputStream(
                         new BufferedOutputStream(new GZIPOutputStream(saida)))) {

                // Layout: signature, version, world UUID as two longs (most significant first),
                // palette count and strings, block count, then x, y, z and a 2-byte palette index
                // per block. carregar must read in exactly this order.
                dados.write(ASSINATURA);
                dados.writeInt(VERSAO);
                dados.writeLong(mundo.getMostSignificantBits());
                dados.writeLong(mundo.getLeastSignificantBits());

                dados.writeInt(paleta.size());
                // writeUTF caps each state at 65535 encoded bytes. A longer one throws, and the
                // save is abandoned through the catch.
                for (String estado : paleta.keySet()) dados.writeUTF(estado);

                dados.writeInt(blocos.size());
                for (BlocoSalvo b : blocos) {
                    dados.writeInt(b.x());
                    dados.writeInt(b.y());
                    dados.writeInt(b.z());
                    dados.writeShort(paleta.get(b.dado().getAsString()));
                }
            }
            Files.move(temporario, destino,
                    StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            log.severe("Nao consegui salvar os blocos da arena '" + chave + "': " + e.getMessage()
                    + ". Ela nao vai sobreviver a um restart.");
            try {
                // Removes the partial temporary file so it is not left next to the real one.
                Files.deleteIfExists(temporario);
            } catch (IOException ignorada) {
                // nada a fazer: o erro principal já foi registrado
            }
        }
    }

    /**
     * Lê os blocos da arena, ou {@code null} se não tem arquivo ou ele está
     * ilegível. Estados de bloco que não existem mais são descartados, e essas
     * posições ficam de fora.
     */
    public Salvo carregar(String chave) {
        Path arquivo = arquivo(chave);
        // A missing file is not an error: it returns null without logging.
        if (!Files.isRegularFile(arquivo)) return null;

        try (InputStream entrada = Files.newInputStream(arquivo);
             DataInputStream dados = new DataInputStream(
                     new BufferedInputStream(new GZIPInputStream(entrada)))) {

            byte[] assinatura = new byte[ASSINATURA.length];
            // A file shorter than the signature throws EOFException, which the catch below turns
            // into null.
            dados.readFully(assinatura);
            for (int i = 0; i < ASSINATURA.length; i++) {
                if (assinatura[i] != ASSINATURA[i]) {
                    log.warning("Arena '" + chave + "': arquivo nao e do DesafiosPlugin.");
                    return null;
                }
            }

            int versao = dados.readInt();
            if (versao != VERSAO) {
                log.warning("Arena '" + chave + "': formato versao " + versao
                        + ", esperado " + VERSAO + ". Ignorado.");
                return null;
            }

            // Arguments are evaluated left to right, so the most significant bits are read first,
            // matching salvar.
            UUID mundo = new UUID(dados.readLong(), dados.readLong());

            int tamanhoPaleta = dados.readInt();
            // A negative count throws NegativeArraySizeException, caught below as a
            // RuntimeException.
            BlockData[] paleta = new BlockData[tamanhoPaleta];
            for (int i = 0; i < tamanhoPaleta; i++) {
                String estado = dados.readUTF();
                try {
                    paleta[i] = Bukkit.createBlockData(estado);
                } catch (IllegalArgumentException e) {
                    // Estado desconhecido: segue, as outras posições ainda valem.
                    log.warning("Arena '" + chave + "': bloco desconhecido '" + estado
                            + "'. Essas posicoes ficam como estao.");
                    // A null entry makes every position using this index be skipped below, instead
                    // of failing the whole file.
                    paleta[i] = null;
                }
            }

            int total = dados.readInt();
            List<BlocoSalvo> blocos = new ArrayList<>(total);
            for (int i = 0; i < total; i++) {
                int x = dados.readInt();
                int y = dados.readInt();
                int z = dados.readInt();
                // An index beyond the palette throws ArrayIndexOutOfBoundsException, which is also
                // caught and treated as unreadable.
                BlockData dado = paleta[dados.readUnsignedShort()];
                if (dado != null) blocos.add(new BlocoSalvo(x, y, z, dado));
            }
            return new Salvo(mundo, blocos);

        } catch (IOException | RuntimeException e) {
            // Arquivo ilegível: avisa e segue sem os blocos.
            log.severe("Arena '" + chave + "' esta ilegivel: " + e.getMessage()
                    + ". Os blocos dela ficam no mundo.");
            return null;
        }
    }

    public void apagar(String chave) {
        try {
            Files.deleteIfExists(arquivo(chave));
        } catch (IOException e) {
            log.warning("Nao consegui apagar os blocos da arena '" + chave + "': " + e.getMessage());
        }
    }

    private Path arquivo(String chave) {
        // Locale fixo para o nome do arquivo não variar com o idioma do servidor
        return pasta.resolve(chave.toLowerCase(Locale.ROOT) + SUFIXO);
    }

}
