/*
 * Lets a player block another online player through the request manager. It rejects a missing
 * argument, an offline target, the sender themselves and an already blocked target, each with its
 * own message. On success it confirms with a message and a sound, then saves the blocker's data.
 */
package com.lanrero.plugin.commands;

import com.lanrero.plugin.LanreRo;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Command for /tpablock - Block a player from sending requests
 */
public class TPABlockCommand implements CommandExecutor {
    
    private final LanreRo plugin;
    
    public TPABlockCommand(LanreRo plugin) {
        this.plugin = plugin;
    }
    
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Non-player senders get no reply at all.
        if (!(sender instanceof Player)) {
            return true;
        }
        
        Player player = (Player) sender;
        
        if (args.length == 0) {
            player.sendMessage(plugin.colorize("&cUsage: &7/tpablock <player>"));
            return true;
        }
        
        // Bukkit.getPlayer looks up online players by name and can match a partial name.
        Player target = Bukkit.getPlayer(args[0]);
        
        if (target == null) {
            String msg = plugin.getMessageManager().getMessage("player_not_online");
            player.sendMessage(plugin.colorize(msg));
            return true;
        }
        
        if (target.equals(player)) {
            player.sendMessage(plugin.colorize("&cYou cannot block yourself!"));
            return true;
        }
        
        // Check if already blocked
        if (plugin.getRequestManager().isBlocked(player, target)) {
            // isBlocked(player, target) asks whether the sender has blocked the target. TPACommand
            // and TPAHereCommand call it the other way round to check whether the target blocked
            // the sender.
            String msg = plugin.getMessageManager().getMessage("player_already_blocked")
                .replace("%player%", target.getName());
            player.sendMessage(plugin.colorize(msg));
            return true;
        }
        
        // Block the player
        plugin.getRequestManager().blockPlayer(player, target);
        
        String msg = plugin.getMessageManager().getMessage("player_blocked")
            .replace("%player%", target.getName());
        player.sendMessage(plugin.colorize(msg));
        // After the sound, the blocker's data is saved right away by UUID instead of waiting for
        // the periodic save in LanreRo.
        plugin.getSoundManager().playBlockSound(player);
        
        // Save to database
        plugin.getDataManager().savePlayerData(player.getUniqueId());
        
        return true;
    }
}
