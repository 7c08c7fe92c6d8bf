/*
 * Switches whether a player accepts TPA or TPAHere requests, choosing which by the alias the
 * command was typed under. With no argument it prints a help block. With on or off it checks the
 * current state through the request manager and stops early if nothing would change; otherwise it
 * updates the state, tells the player and plays a toggle sound. Only after a real change are the
 * toggled players written out by the data manager, on an asynchronous task off the main thread.
 */
package com.lanrero.plugin.commands;

import com.lanrero.plugin.LanreRo;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class TPAToggleCommand implements CommandExecutor {
    
    private final LanreRo plugin;
    
    public TPAToggleCommand(LanreRo plugin) {
        this.plugin = plugin;
    }
    
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Console and other non-player senders get no message at all; returning true keeps Bukkit
        // from printing the usage line.
        if (!(sender instanceof Player)) {
            return true;
        }
        
        Player player = (Player) sender;
        
        if (args.length == 0) {
            // Show usage help
            player.sendMessage(plugin.colorize("&7\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501"));
            player.sendMessage(plugin.colorize("&6&lTPA Toggle Commands:"));
            player.sendMessage(plugin.colorize("&e/tpatoggle <on|off> &7- Toggle TPA requests"));
            player.sendMessage(plugin.colorize("&e/tpaheretoggle <on|off> &7- Toggle TPAHere requests"));
            player.sendMessage(plugin.colorize(""));
            player.sendMessage(plugin.colorize("&7Or use &e/tpasettings &7for GUI!"));
            player.sendMessage(plugin.colorize("&7\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501"));
            return true;
        }
        
        // Lower-casing makes ON, On and on all match the switch cases; any other word falls
        // through to the usage message.
        String action = args[0].toLowerCase();
        // Both commands share this executor, so the alias decides the mode: /tpaheretoggle changes
        // the TPAHere flag, while any label not equal to tpaheretoggle changes the plain TPA flag.
        boolean isHereToggle = label.equalsIgnoreCase("tpaheretoggle");
        
        switch (action) {
            case "on":
                if (isHereToggle) {
                    // Returning here skips the save below, since the stored state already matches.
                    if (plugin.getRequestManager().isAcceptingHereRequests(player)) {
                        player.sendMessage(plugin.colorize("&7TPAHere is already &aenabled&7!"));
                        return true;
                    }
                    
                    plugin.getRequestManager().setAcceptingHereRequests(player, true);
                    player.sendMessage(plugin.colorize("&a&l» &aYou are now accepting TPAHere requests!"));
                    plugin.getSoundManager().playToggleEnabledSound(player);
                } else {
                    if (plugin.getRequestManager().isAcceptingRequests(player)) {
                        player.sendMessage(plugin.colorize("&7TPA is already &aenabled&7!"));
                        return true;
                    }
                    
                    plugin.getRequestManager().setAcceptingRequests(player, true);
                    // The TPA branches take their text from the message manager under
                    // tpa_toggle_enabled and tpa_toggle_disabled, whereas the TPAHere branches use
                    // fixed strings.
                    player.sendMessage(plugin.colorize(plugin.getMessageManager().getMessage("tpa_toggle_enabled")));
                    player.sendMessage(plugin.colorize("&7Tip: Use &e/tpasettings &7to configure sounds & animations!"));
                    plugin.getSoundManager().playToggleEnabledSound(player);
                }
                break;
            
            case "off":
                if (isHereToggle) {
                    if (!plugin.getRequestManager().isAcceptingHereRequests(player)) {
                        player.sendMessage(plugin.colorize("&7TPAHere is already &cdisabled&7!"));
                        return true;
                    }
                    
                    plugin.getRequestManager().setAcceptingHereRequests(player, false);
                    player.sendMessage(plugin.colorize("&c&l» &cYou are no longer accepting TPAHere requests!"));
                    plugin.getSoundManager().playToggleDisabledSound(player);
                } else {
                    if (!plugin.getRequestManager().isAcceptingRequests(player)) {
                        player.sendMessage(plugin.colorize("&7TPA is already &cdisabled&7!"));
                        return true;
                    }
                    
                    plugin.getRequestManager().setAcceptingRequests(player, false);
                    player.sendMessage(plugin.colorize(plugin.getMessageManager().getMessage("tpa_toggle_disabled")));
                    player.sendMessage(plugin.colorize("&7Tip: Use &e/tpablock <player> &7to block specific players!"));
                    plugin.getSoundManager().playToggleDisabledSound(player);
                }
                break;
            
            default:
                // Returning from the default case also skips the asynchronous save, so an unknown
                // word never touches stored data.
                player.sendMessage(plugin.colorize("&cUsage: &7/" + label + " <on|off>"));
                return true;
        }
        
        // Save toggle state
        Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> {
            // The request manager's whole toggled-player collection is passed in, not just this
            // player's entry.
            plugin.getDataManager().saveToggles(plugin.getRequestManager().getToggledPlayers());
        });
        
        return true;
    }
}
