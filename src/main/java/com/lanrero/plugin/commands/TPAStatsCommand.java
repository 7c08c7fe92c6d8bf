/*
 * Handles the stats command for players. A console sender is refused. A player opens a StatsGUI
 * showing their own statistics, or, with the lanrero.stats.others permission and a name argument,
 * those of an online player. Any exception while building or opening the GUI is reported to the
 * player and logged at SEVERE. The command always returns true, so Bukkit never prints its usage
 * text.
 */
package com.lanrero.plugin.commands;

import com.lanrero.plugin.LanreRo;
import com.lanrero.plugin.gui.StatsGUI;

import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Opens the TPA statistics GUI
 */
public class TPAStatsCommand implements CommandExecutor {
    
    private final LanreRo plugin;
    
    public TPAStatsCommand(LanreRo plugin) {
        this.plugin = plugin;
    }
    
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player)) {
            sender.sendMessage("§cThis command can only be used by players!");
            return true;
        }
        
        Player player = (Player) sender;
        
        try {
            // Check for player argument
            Player target = player;
            
            // Without the permission, a given name is silently ignored and the sender's own stats
            // open; arguments past the first are never read.
            if (args.length > 0 && player.hasPermission("lanrero.stats.others")) {
                target = Bukkit.getPlayer(args[0]);
                
                if (target == null) {
                    player.sendMessage(plugin.colorize("&c&l» &cPlayer not found!"));
                    return true;
                }
            }
            
            // Open stats GUI
            StatsGUI gui = new StatsGUI(plugin, player, target);
            gui.open();
            
        } catch (Exception e) {
            player.sendMessage(plugin.colorize("&c&l» &cError opening stats GUI!"));
            plugin.getLogger().log(Level.SEVERE, "Error in TPAStatsCommand", e);
        }
        
        return true;
    }
}
