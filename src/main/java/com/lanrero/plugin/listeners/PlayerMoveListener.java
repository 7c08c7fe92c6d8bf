/*
 * Handles every player move and passes the mover to the warmup manager's checkMovement, but only
 * while that player has a warmup.
 */
package com.lanrero.plugin.listeners;

import com.lanrero.plugin.LanreRo;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerMoveEvent;

/**
 * Cancels a teleport warmup when its player moves, if settings.cancel_on_movement allows.
 */
public class PlayerMoveListener implements Listener {

    private final LanreRo plugin;

    public PlayerMoveListener(LanreRo plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onPlayerMove(PlayerMoveEvent event) {
        Player player = event.getPlayer();
        // hasWarmup is tested first, so the config lookup is skipped for the many moves made by
        // players without a warmup; an absent setting counts as true.
        if (plugin.getWarmupManager().hasWarmup(player)
                && plugin.getConfig().getBoolean("settings.cancel_on_movement", true)) {
            plugin.getWarmupManager().checkMovement(player);
        }
    }
}
