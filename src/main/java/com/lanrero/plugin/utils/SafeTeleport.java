package com.lanrero.plugin.utils;

import com.lanrero.plugin.LanreRo;

import org.bukkit.Location;
import org.bukkit.entity.Player;

public class SafeTeleport {
    /**
     * Teleports directly with no safety check, after recording where the player stood as their back
     * location.
     */
    public static void teleport(LanreRo plugin, Player player, Location location) {
        plugin.getRequestManager().setBackLocation(player, player.getLocation());
        player.teleport(location);
    }
}
