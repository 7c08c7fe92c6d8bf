/*
 * Opens a SettingsGUI for a player sender. The console gets a plain refusal, and any failure while
 * building or opening the menu is reported to the player and logged.
 */
package com.lanrero.plugin.commands;

import com.lanrero.plugin.LanreRo;
import com.lanrero.plugin.gui.SettingsGUI;

import java.util.logging.Level;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Command for /tpasettings - Opens the settings GUI for player preferences
 */
public class TPASettingsCommand implements CommandExecutor {
    
    private final LanreRo plugin;
    
    public TPASettingsCommand(LanreRo plugin) {
        this.plugin = plugin;
    }
    
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player)) {
            sender.sendMessage("§cOnly players can use this command.");
            return true;
        }
        
        Player player = (Player) sender;
        
        try {
            // Open settings GUI
            SettingsGUI gui = new SettingsGUI(plugin, player);
            gui.open();
            
        } catch (Exception e) {
            // The player gets a short notice, while the exception details go to the server log.
            player.sendMessage(plugin.colorize("&cFailed to open settings menu!"));
            plugin.getLogger().log(Level.SEVERE, "Error opening settings GUI", e);
        }
        
        return true;
    }
}
