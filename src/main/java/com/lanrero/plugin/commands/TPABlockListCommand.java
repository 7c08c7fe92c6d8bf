/*
 * Answers /tpablocklist by asking the request manager for the sending player's block list, then
 * prints either an empty notice or a count followed by the comma-joined names.
 */
package com.lanrero.plugin.commands;

import com.lanrero.plugin.LanreRo;

import java.util.List;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Command for /tpablocklist - List the players you blocked
 */
public class TPABlockListCommand implements CommandExecutor {
    
    private final LanreRo plugin;
    
    public TPABlockListCommand(LanreRo plugin) {
        this.plugin = plugin;
    }
    
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Only players have a block list, so any other sender gets a refusal; returning true stops
        // Bukkit from also printing the command's usage text.
        if (!(sender instanceof Player)) {
            sender.sendMessage("§cOnly players can use this command.");
            return true;
        }
        
        Player player = (Player) sender;
        List<String> blocked = plugin.getRequestManager().getBlockedPlayers(player);
        
        if (blocked.isEmpty()) {
            player.sendMessage(plugin.colorize("&7You have not blocked anyone."));
        } else {
            // For example, a list holding Bob and Carol prints "Blocked players (2): Bob, Carol".
            player.sendMessage(plugin.colorize("&eBlocked players (" + blocked.size() + "): &f" + String.join(", ", blocked)));
        }
        return true;
    }
}
