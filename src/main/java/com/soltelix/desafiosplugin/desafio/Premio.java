package com.soltelix.desafiosplugin.desafio;

import java.util.List;

import org.bukkit.inventory.ItemStack;

/**
 * Premio pronto pra entregar: {@code mensagem}, {@code xp}, os {@code itens}
 * ja convertidos em {@link ItemStack} no carregamento e os {@code comandos}
 * lidos do config.yml.
 */
public record Premio(String mensagem, int xp, List<ItemStack> itens, List<String> comandos) {

    /**
     * Used when a challenge has no premio section: empty message, no XP, no items and no commands.
     */
    public static final Premio VAZIO = new Premio("", 0, List.of(), List.of());
}
