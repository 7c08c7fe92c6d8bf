/*
 * Handles the back command by moving a player to the location the request manager keeps for them,
 * then sending a message and playing sound and particle effects.
 */
package com.lanrero.plugin.commands;

import com.lanrero.plugin.LanreRo;

import org.bukkit.Location;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class TPABackCommand implements CommandExecutor {

    private final LanreRo plugin;

    public TPABackCommand(LanreRo plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Only players can go back; any other sender gets no reply, and returning true stops
        // Bukkit from printing the usage text.
        if (!(sender instanceof Player player)) {
            return true;
        }

        Location backLocation = plugin.getRequestManager().getBackLocation(player);

        // With no stored location, the player is told so and nothing moves.
        if (backLocation == null) {
            String msg = plugin.getMessageManager().getMessage("no_back_location");
            player.sendMessage(plugin.colorize(msg));
            return true;
        }

        player.teleport(backLocation);
        String msg = plugin.getMessageManager().getMessage("teleported_back");
        player.sendMessage(plugin.colorize(msg));
        plugin.getSoundManager().playBackSound(player);
        plugin.getParticleManager().playTeleportParticles(player);
        return true;
    }
}
