package com.lanrero.plugin.commands;

import com.lanrero.plugin.LanreRo;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Command: /tpainfo
 * 
 * Displays information about the TPA+ plugin including:
 * - Plugin name
 * - Plugin version
 * - Plugin author
 * 
 * This command can be disabled in config.yml using:
 * settings:
 *   enable_tpainfo_command: false
 */
public class TPAInfoCommand implements CommandExecutor {
    
    private final LanreRo plugin;
    
    public TPAInfoCommand(LanreRo plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Check if command is enabled in config
        boolean enabled = plugin.getConfig().getBoolean("settings.enable_tpainfo_command", true);
        
        if (!enabled) {
            // Tell the sender the command is disabled
            if (sender instanceof Player) {
                sender.sendMessage(plugin.colorize("&cThis command is disabled."));
            } else {
                sender.sendMessage("This command is disabled.");
            }
            return true;
        }
        
        // Get plugin information
        String name = plugin.getDescription().getName();
        String version = plugin.getDescription().getVersion();
        String author = "Orrin Vale (Orv)";
        
        // Send plugin info to sender
        if (sender instanceof Player) {
            // Player - send with color codes
            sender.sendMessage(plugin.colorize("&e&l━━━━━━━ PLUGIN INFO ━━━━━━━"));
            sender.sendMessage(plugin.colorize("&7Name: &f" + name));
            sender.sendMessage(plugin.colorize("&7Version: &f" + version));
            sender.sendMessage(plugin.colorize("&7Author: &f" + author));
            sender.sendMessage(plugin.colorize("&e&l━━━━━━━━━━━━━━━━━━━━━━━━━━━━━"));
        } else {
            // Console - send without color codes
            sender.sendMessage("=== PLUGIN INFO ===");
            sender.sendMessage("Name: " + name);
            sender.sendMessage("Version: " + version);
            sender.sendMessage("Author: " + author);
            sender.sendMessage("==================");
        }
        
        return true;
    }
}
