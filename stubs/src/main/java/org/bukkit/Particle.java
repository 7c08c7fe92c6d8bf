// Stand-in for the Bukkit API: the particles the plug-in names.
package org.bukkit;

public enum Particle {
    PORTAL, ENCHANTMENT_TABLE, FIREWORKS_SPARK, VILLAGER_HAPPY, VILLAGER_ANGRY, HEART, CLOUD, SMOKE_LARGE, SMOKE_NORMAL
}
