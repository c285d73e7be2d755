// Stand-in of the Bukkit 1.12 server API, for building and running ItemBank here: only what the plugin calls. Not in the plugin jar.
package org.bukkit;

/** The 1.12 materials that the plugin's GUIs, its shipped configuration and the README's examples name. */
public enum Material {
    AIR, STONE, DIRT, WOOL, IRON_INGOT, DIAMOND, APPLE, BREAD, NETHER_STAR, CHEST, ENDER_CHEST, SLIME_BALL,
    BOOK_AND_QUILL
}
