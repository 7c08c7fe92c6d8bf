/*
 * Removes a block that the sending player had placed on another online player. It needs a name
 * argument and resolves it to an online player. It refuses if that player is not currently blocked
 * by the sender. Otherwise it unblocks, confirms with the player_unblocked message and saves the
 * sender's player data on the calling thread.
 */
package com.lanrero.plugin.commands;

import com.lanrero.plugin.LanreRo;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class TPAUnblockCommand implements CommandExecutor {
    
    private final LanreRo plugin;
    
    public TPAUnblockCommand(LanreRo plugin) {
        this.plugin = plugin;
    }
    
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player)) {
            return true;
        }
        
        Player player = (Player) sender;
        
        // A missing argument gets the shared wrong_usage message, with %command% filled in as
        // tpaunblock.
        if (args.length == 0) {
            String msg = plugin.getMessageManager().getMessage("wrong_usage")
                    .replace("%command%", "tpaunblock");
            player.sendMessage(plugin.colorize(msg));
            return true;
        }
        
        // Only online players are found by this lookup, so a blocked player who has logged off
        // cannot be unblocked with this command.
        Player target = Bukkit.getPlayer(args[0]);
        if (target == null) {
            String msg = plugin.getMessageManager().getMessage("player_not_online");
            player.sendMessage(plugin.colorize(msg));
            return true;
        }
        
        if (!plugin.getRequestManager().isBlocked(player, target)) {
            String msg = plugin.getMessageManager().getMessage("player_not_blocked")
                    .replace("%player%", target.getName());
            player.sendMessage(plugin.colorize(msg));
            return true;
        }
        
        plugin.getRequestManager().unblockPlayer(player, target);
        
        String msg = plugin.getMessageManager().getMessage("player_unblocked")
                .replace("%player%", target.getName());
        player.sendMessage(plugin.colorize(msg));
        
        // Save blocked list
        plugin.getDataManager().savePlayerData(player.getUniqueId());
        
        return true;
    }
}
