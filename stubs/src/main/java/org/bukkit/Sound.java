// Stand-in of the server API (Bukkit/Paper), written from the plug-in's calls; not the real thing.
package org.bukkit;

public enum Sound {
    BLOCK_IRON_DOOR_OPEN, BLOCK_NOTE_BLOCK_BASS, BLOCK_NOTE_BLOCK_BELL, BLOCK_NOTE_BLOCK_PLING,
    ENTITY_ARROW_SHOOT, ENTITY_ITEM_BREAK, ENTITY_PHANTOM_FLAP, ITEM_ELYTRA_FLYING,
    UI_TOAST_CHALLENGE_COMPLETE
}
