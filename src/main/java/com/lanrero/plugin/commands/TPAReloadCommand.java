/*
 * Lets a sender holding lanrero.admin reload the plugin and confirms it with a configured text;
 * anyone else gets the no_permission text.
 */
package com.lanrero.plugin.commands;

import com.lanrero.plugin.LanreRo;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;

/**
 * Command for /tpareload - Reload the configuration and messages
 */
public class TPAReloadCommand implements CommandExecutor {
    
    private final LanreRo plugin;
    
    public TPAReloadCommand(LanreRo plugin) {
        this.plugin = plugin;
    }
    
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Only the permission is checked, so the console or any other sender that holds it may
        // reload.
        if (!sender.hasPermission("lanrero.admin")) {
            sender.sendMessage(plugin.colorize(plugin.getMessageManager().getMessage("no_permission")));
            return true;
        }
        
        plugin.reloadPlugin();
        // The confirmation is looked up after reloadPlugin, so an edited config_reloaded text
        // shows straight away.
        sender.sendMessage(plugin.colorize(plugin.getMessageManager().getMessage("config_reloaded")));
        return true;
    }
}
