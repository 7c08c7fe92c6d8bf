// Stand-in for the Bukkit API: boss bar flags (the plug-in passes none).
package org.bukkit.boss;

public enum BarFlag {
}
