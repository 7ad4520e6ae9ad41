package com.soltelix.desafiosplugin.arena;

import org.bukkit.block.data.BlockData;

/** Um bloco de uma arena: a posição e o {@link BlockData} completo. */
public record BlocoSalvo(int x, int y, int z, BlockData dado) {
}
