package com.lanrero.plugin.utils;

import com.lanrero.plugin.LanreRo;

import org.bukkit.Location;
import org.bukkit.entity.Player;

public class SafeTeleport {
    /**
     * Teleports directly with no safety check; the plugin argument is not used.
     */
    public static void teleport(LanreRo plugin, Player player, Location location) {
        player.teleport(location);
    }
}
