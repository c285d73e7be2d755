// Stand-in of the Bukkit 1.12 server API, for building and running ItemBank here: only what the plugin calls. Not in the plugin jar.
package org.bukkit;

/** The 1.12 materials that the plugin's GUIs, its shipped configuration and the README's examples name. */
public enum Material {
    AIR(0), STONE, DIRT, WOOL, IRON_INGOT, DIAMOND, APPLE, BREAD, NETHER_STAR, CHEST, ENDER_CHEST, SLIME_BALL,
    BOOK_AND_QUILL(1), ENDER_PEARL(16);

    private final int maxStack;

    Material() {
        this(64);
    }

    Material(int maxStack) {
        this.maxStack = maxStack;
    }

    /** How many of it one inventory slot holds. */
    public int getMaxStackSize() {
        return maxStack;
    }
}
