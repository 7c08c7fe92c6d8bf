/*
 * Handles an admin command gated by the lanrero.admin permission. With no arguments it prints a
 * help listing. "reload" calls LanreRo.reloadPlugin, and "stats" reports active requests, online
 * players and the plugin version. Tab completion offers the two subcommand names for the first
 * argument only.
 */
package com.lanrero.plugin.commands;

import com.lanrero.plugin.LanreRo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;

/**
 * Command for /tpaadmin - Admin commands
 */
public class TPAAdminCommand implements CommandExecutor, TabCompleter {
    
    private final LanreRo plugin;
    
    public TPAAdminCommand(LanreRo plugin) {
        this.plugin = plugin;
    }
    
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Permission is checked before anything else, so non-admins do not even see the help text.
        // Returning true keeps Bukkit from printing its usage message.
        if (!sender.hasPermission("lanrero.admin")) {
            String msg = plugin.getMessageManager().getMessage("no_permission");
            sender.sendMessage(plugin.colorize(msg));
            return true;
        }
        
        if (args.length == 0) {
            sender.sendMessage(plugin.colorize("&e&lTPA+ Admin Commands:"));
            sender.sendMessage(plugin.colorize("&7/tpaadmin reload &f- Reload configuration"));
            sender.sendMessage(plugin.colorize("&7/tpaadmin stats &f- View plugin statistics"));
            return true;
        }
        
        // Matching is case-insensitive: "RELOAD" and "Stats" both work.
        switch (args[0].toLowerCase()) {
            case "reload":
                plugin.reloadPlugin();
                // The confirmation is fetched after reloadPlugin, so it comes from the freshly
                // reloaded messages.
                String message = plugin.getMessageManager().getMessage("config_reloaded");
                sender.sendMessage(plugin.colorize(message));
                break;
                
            case "stats":
                int activeRequests = plugin.getRequestManager().getActiveRequestCount();
                int onlinePlayers = plugin.getServer().getOnlinePlayers().size();
                
                sender.sendMessage(plugin.colorize("&e&lTPA+ Statistics:"));
                sender.sendMessage(plugin.colorize("&7Active Requests: &f" + activeRequests));
                sender.sendMessage(plugin.colorize("&7Online Players: &f" + onlinePlayers));
                // The version comes from the plugin description, not from a constant.
                sender.sendMessage(plugin.colorize("&7Version: &f" + plugin.getDescription().getVersion()));
                break;
                
            default:
                sender.sendMessage(plugin.colorize("&cUnknown subcommand. Use /tpaadmin for help."));
                break;
        }
        
        return true;
    }
    
    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        // Both names are returned whatever partial text was typed. Other argument positions get an
        // empty list rather than null, so Bukkit does not fall back to suggesting player names.
        if (args.length == 1) {
            return Arrays.asList("reload", "stats");
        }
        return new ArrayList<>();
    }
}
