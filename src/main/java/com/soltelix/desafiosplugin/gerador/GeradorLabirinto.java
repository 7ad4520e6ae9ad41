/*
 * Fills the room's wall-height band with a brick chosen by difficulty, then carves a maze into it.
 * The carving is a randomized depth-first search over a grid of cells spaced two blocks apart, so
 * the block between two cells is the wall knocked out when they are joined. construir carves the
 * maze, ligarPorta opens straight corridors from the north and south doors to the first and last
 * cell rows, and then iluminar and armadilhas add lanterns and cobwebs. All of them map cells to
 * blocks through celulaX/celulaZ and clear columns through escavar. Rooms too small for a 2x2 grid
 * are left fully open instead.
 */
package com.soltelix.desafiosplugin.gerador;

import com.soltelix.desafiosplugin.arena.Caixa;
import com.soltelix.desafiosplugin.arena.Molde;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.List;
import java.util.Random;

import org.bukkit.Material;

/**
 * Labirinto gerado por <b>backtracking</b> (DFS sobre uma grade de células), escavado
 * direto na sala montada.
 *
 * <p>O material das paredes, a quantidade de lanternas e a de teias seguem a dificuldade.
 * As teias ficam só no chão das células.
 */
public final class GeradorLabirinto implements Gerador {

    /**
     * Walls span pisoY to pisoY + 2, and the lanterns sit one block above that.
     */
    private static final int ALTURA_PAREDE = 3;

    @Override
    public String id() {
        return "labirinto";
    }

    @Override
    public String nome() {
        return "Labirinto";
    }

    @Override
    public boolean aceita(Dificuldade dificuldade) {
        return true;
    }

    @Override
    public void construir(Contexto ctx) {
        Molde molde = ctx.molde();
        Caixa sala = ctx.interior();
        Random rng = ctx.rnd();

        // This switch covers all four difficulties, so a new Dificuldade constant fails to compile
        // here until it gets a wall material.
        Material parede = switch (ctx.dificuldade()) {
            case FACIL -> Material.STONE_BRICKS;
            case NORMAL -> Material.MOSSY_STONE_BRICKS;
            case DIFICIL -> Material.DEEPSLATE_BRICKS;
            case INSANO -> Material.POLISHED_BLACKSTONE_BRICKS;
        };

        int yBase = ctx.pisoY();
        int yTopo = yBase + ALTURA_PAREDE - 1;

        // Encher o interior de parede e esculpir de dentro pra fora.
        molde.preencher(new Caixa(sala.x1(), yBase, sala.z1(), sala.x2(), yTopo, sala.z2()), parede);

        // Cells sit at odd offsets from x1/z1 with a wall block between each pair, so a width of
        // 11 gives (11 - 1) / 2 = 5 columns at offsets 1, 3, 5, 7 and 9.
        int colunas = (sala.largura() - 1) / 2;
        int linhas = (sala.comprimento() - 1) / 2;
        // With fewer than 2x2 cells there is no maze to carve, so the wall just placed is cleared
        // back to air and no lanterns or cobwebs are added.
        if (colunas < 2 || linhas < 2) {
            molde.limpar(new Caixa(sala.x1(), yBase, sala.z1(), sala.x2(), yTopo, sala.z2()));
            return;
        }

        boolean[][] visitada = new boolean[colunas][linhas];
        Deque<int[]> pilha = new ArrayDeque<>();

        // Picks the cell column nearest the door's X and clamps it into range; with centroX = x1 +
        // 6 it gives (6 - 1) / 2 = 2, whose cell X is x1 + 5.
        int colunaEntrada = Math.min(colunas - 1, Math.max(0, (ctx.centroX() - sala.x1() - 1) / 2));
        pilha.push(new int[]{colunaEntrada, 0});
        visitada[colunaEntrada][0] = true;
        escavar(molde, sala, yBase, yTopo, celulaX(sala, colunaEntrada), celulaZ(sala, 0));

        // The top of the stack is the current cell: it either advances to a random unvisited
        // neighbour or is popped when it has none, so every cell gets visited and the loop ends
        // when the start cell is popped.
        while (!pilha.isEmpty()) {
            int[] atual = pilha.peek();
            List<int[]> livres = new ArrayList<>(4);
            // One grid step is two blocks in the world.
            int[][] passos = {{1, 0}, {-1, 0}, {0, 1}, {0, -1}};
            for (int[] p : passos) {
                int c = atual[0] + p[0];
                int l = atual[1] + p[1];
                if (c >= 0 && c < colunas && l >= 0 && l < linhas && !visitada[c][l]) {
                    livres.add(new int[]{c, l});
                }
            }
            if (livres.isEmpty()) {
                pilha.pop();
                continue;
            }
            int[] escolhida = livres.get(rng.nextInt(livres.size()));
            // A cell is marked before it is pushed so no other cell can choose it again, which
            // keeps the carved paths a tree with no loops.
            visitada[escolhida[0]][escolhida[1]] = true;
            escavar(molde, sala, yBase, yTopo, celulaX(sala, escolhida[0]), celulaZ(sala, escolhida[1]));
            // The midpoint of the two cells' block coordinates is the wall between them; for
            // example, cells at X 5 and 7 open X 6.
            escavar(
                    molde,
                    sala,
                    yBase,
                    yTopo,
                    (celulaX(sala, atual[0]) + celulaX(sala, escolhida[0])) / 2,
                    (celulaZ(sala, atual[1]) + celulaZ(sala, escolhida[1])) / 2);
            pilha.push(escolhida);
        }

        // Conectar entrada(norte) e saída(sul) ao corredor mais próximo.
        ligarPorta(molde, sala, yBase, yTopo, ctx.centroX(), sala.z1(), celulaX(sala, colunaEntrada), celulaZ(sala, 0));
        // This is the same formula as colunaEntrada, so the exit corridor meets the last row in
        // the entrance's column.
        int colunaSaida = Math.min(colunas - 1, Math.max(0, (ctx.centroX() - sala.x1() - 1) / 2));
        ligarPorta(
                molde,
                sala,
                yBase,
                yTopo,
                ctx.centroX(),
                sala.z2(),
                celulaX(sala, colunaSaida),
                celulaZ(sala, linhas - 1));

        // Decorations come last because escavar would overwrite any cobweb placed earlier at floor
        // level.
        iluminar(ctx, molde, sala, yBase, yTopo, colunas, linhas, rng);
        armadilhas(ctx, molde, sala, yBase, colunas, linhas, rng);
    }

    /** Coordenada X da célula da coluna {@code coluna} (células ficam nas posições ímpares). */
    private static int celulaX(Caixa sala, int coluna) {
        return sala.x1() + 1 + coluna * 2;
    }

    /** Coordenada Z da célula da linha {@code linha}. */
    private static int celulaZ(Caixa sala, int linha) {
        return sala.z1() + 1 + linha * 2;
    }

    /**
     * Points outside the room's X/Z are skipped without error, so corridor and midpoint math may
     * stray past the edges; Y is not checked.
     */
    private static void escavar(Molde molde, Caixa sala, int yBase, int yTopo, int x, int z) {
        if (x < sala.x1()
                || x > sala.x2()
                || z < sala.z1()
                || z > sala.z2()) {
            return;
        }
        for (int y = yBase; y <= yTopo; y++) {
            molde.por(x, y, z, Material.AIR);
        }
    }

    /** Abre um corredor da porta até a célula indicada. */
    private static void ligarPorta(
            Molde molde, Caixa sala, int yBase, int yTopo, int portaX, int portaZ, int celulaX, int celulaZ) {
        // Primeiro anda em Z (no X da porta) até o Z da célula, depois em X até a célula.
        int passoZ = Integer.signum(celulaZ - portaZ);
        // The door block is carved even when it already shares the cell's Z.
        int z = portaZ;
        escavar(molde, sala, yBase, yTopo, portaX, z);
        // Walks one block at a time along the door's X; for a door at z1 and a first row at z1 +
        // 1, it opens z1 and then z1 + 1.
        while (z != celulaZ && passoZ != 0) {
            z += passoZ;
            escavar(molde, sala, yBase, yTopo, portaX, z);
        }
        int passoX = Integer.signum(celulaX - portaX);
        if (passoX != 0) {
            // The bound celulaX + passoX makes the walk include the cell itself, in either
            // direction.
            for (int x = portaX; x != celulaX + passoX; x += passoX) {
                escavar(molde, sala, yBase, yTopo, x, celulaZ);
            }
        }
    }

    private static void iluminar(
            Contexto ctx, Molde molde, Caixa sala, int yBase, int yTopo, int colunas, int linhas, Random rng) {
        // umACada is the number of cells per lantern, taken from the difficulty's entre(5, 30).
        int umACada = ctx.dificuldade().entre(5, 30);
        List<int[]> celulas = new ArrayList<>();
        for (int c = 0; c < colunas; c++) {
            for (int l = 0; l < linhas; l++) {
                celulas.add(new int[]{celulaX(sala, c), celulaZ(sala, l)});
            }
        }
        Collections.shuffle(celulas, rng);
        // At least one lantern: 25 cells at one per 5 gives 5, and 4 cells at one per 30 still
        // gives 1.
        int quantas = Math.max(1, celulas.size() / umACada);
        for (int i = 0; i < quantas && i < celulas.size(); i++) {
            int[] celula = celulas.get(i);
            molde.por(celula[0], yTopo + 1, celula[1], Material.SEA_LANTERN);
            molde.por(celula[0], yBase, celula[1], Material.AIR); // luminária não vira obstáculo
        }
    }

    private static void armadilhas(
            Contexto ctx, Molde molde, Caixa sala, int yBase, int colunas, int linhas, Random rng) {
        // Draws can repeat a cell, and draws in the first or last row place nothing, so the number
        // of cobwebs actually placed can be below quantas.
        int quantas = ctx.dificuldade().entre(0, 12);
        for (int i = 0; i < quantas; i++) {
            int x = celulaX(sala, rng.nextInt(colunas));
            int z = celulaZ(sala, rng.nextInt(linhas));
            if (z == celulaZ(sala, 0) || z == celulaZ(sala, linhas - 1)) {
                continue; // não fecha a entrada nem a saída
            }
            // Only the floor block gets the cobweb, so the rest of the cell's height stays air.
            molde.por(x, yBase, z, Material.COBWEB);
        }
    }
}
