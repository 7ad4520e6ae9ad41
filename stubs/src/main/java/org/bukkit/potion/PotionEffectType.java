// Stand-in of the server API (Bukkit/Paper), written from the plug-in's calls; not the real thing.
package org.bukkit.potion;

public enum PotionEffectType { SPEED, JUMP_BOOST, INVISIBILITY, REGENERATION, SLOW_FALLING, LEVITATION }
