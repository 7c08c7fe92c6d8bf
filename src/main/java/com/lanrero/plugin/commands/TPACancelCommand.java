/*
 * Withdraws the sender's outgoing request through cancelRequestFrom, which returns the request's
 * target, or null when nothing is pending. The sender gets a success or no-request message, and
 * the target is told only if still online.
 */
package com.lanrero.plugin.commands;

import com.lanrero.plugin.LanreRo;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Command for /tpacancel - Cancel a pending request
 */
public class TPACancelCommand implements CommandExecutor {
    
    private final LanreRo plugin;
    
    public TPACancelCommand(LanreRo plugin) {
        this.plugin = plugin;
    }
    
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player)) {
            return true;
        }
        
        Player player = (Player) sender;
        
        // This one call both removes the request and reports whom it was for.
        Player target = plugin.getRequestManager().cancelRequestFrom(player);
        
        if (target == null) {
            player.sendMessage(plugin.colorize(plugin.getMessageManager().getMessage("tpa_no_request")));
            return true;
        }
        
        player.sendMessage(plugin.colorize(plugin.getMessageManager().getMessage("tpa_cancel_success")));
        
        // The target may have logged off since the request was made, so the notice is only sent
        // while they are online.
        if (target.isOnline()) {
            String message = plugin.getMessageManager().getMessage("tpa_cancel_notify")
                .replace("%player%", player.getName());
            target.sendMessage(plugin.colorize(message));
        }
        
        return true;
    }
}
