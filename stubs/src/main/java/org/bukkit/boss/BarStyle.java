// Stand-in for the Bukkit API: boss bar styles the plug-in names.
package org.bukkit.boss;

public enum BarStyle {
    SEGMENTED_10
}
