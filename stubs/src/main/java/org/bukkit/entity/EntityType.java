// Stand-in of the server API (Bukkit/Paper), written from the plug-in's calls; not the real thing.
package org.bukkit.entity;

public enum EntityType {
    ZOMBIE, SKELETON, SPIDER, HUSK, STRAY, CAVE_SPIDER, WITCH
}
