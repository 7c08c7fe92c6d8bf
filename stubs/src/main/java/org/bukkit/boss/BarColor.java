// Stand-in for the Bukkit API: boss bar colours the plug-in names.
package org.bukkit.boss;

public enum BarColor {
    YELLOW
}
