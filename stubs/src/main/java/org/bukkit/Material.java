// Stand-in for the Bukkit API: the item types the plug-in names.
package org.bukkit;

public enum Material {
    AIR, PLAYER_HEAD, PAPER, MAP, BOOK, ENCHANTED_BOOK, BARRIER, NOTE_BLOCK, ENDER_PEARL, ENDER_EYE,
    FIREWORK_STAR, LIME_DYE, RED_DYE, GRAY_DYE, GREEN_DYE, GRAY_BED, RED_BED, GREEN_BED,
    LIME_STAINED_GLASS_PANE, RED_STAINED_GLASS_PANE, GRAY_STAINED_GLASS_PANE, GREEN_STAINED_GLASS_PANE;

    /** The type with that name in any case, or null. */
    public static Material matchMaterial(String name) {
        try {
            // Unlike Bukkit, no minecraft: prefix or space handling.
            return valueOf(name.toUpperCase());
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
