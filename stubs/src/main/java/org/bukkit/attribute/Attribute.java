// Stand-in of the server API (Bukkit/Paper), written from the plug-in's calls; not the real thing.
package org.bukkit.attribute;

public enum Attribute { MAX_HEALTH }
