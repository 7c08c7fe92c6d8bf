/*
 * Starts acceptance of the pending teleport request for the player running the command. It looks
 * up the request held by the request manager, and drops it if the requester has gone offline.
 * Otherwise it opens an AcceptConfirmGUI; the teleport itself only happens later, through that
 * GUI's handleConfirm. Any exception is caught, logged at SEVERE and reported to the player with a
 * generic message.
 */
package com.lanrero.plugin.commands;

import com.lanrero.plugin.LanreRo;
import com.lanrero.plugin.gui.AcceptConfirmGUI;
import com.lanrero.plugin.models.TPARequest;

import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * TPA Accept Command with GUI confirmation
 */
public class TPAcceptCommand implements CommandExecutor {
    
    private final LanreRo plugin;
    
    public TPAcceptCommand(LanreRo plugin) {
        this.plugin = plugin;
    }
    
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player)) {
            return true;
        }
        
        Player player = (Player) sender;
        
        try {
            // Check if player has active request
            if (!plugin.getRequestManager().hasActiveRequest(player)) {
                player.sendMessage(plugin.colorize(plugin.getMessageManager().getMessage("tpa_no_request")));
                return true;
            }
            
            // getRequest is checked for null even after hasActiveRequest succeeds, and both checks
            // lead to the same tpa_no_request reply.
            TPARequest request = plugin.getRequestManager().getRequest(player);
            if (request == null) {
                player.sendMessage(plugin.colorize(plugin.getMessageManager().getMessage("tpa_no_request")));
                return true;
            }
            
            Player requester = Bukkit.getPlayer(request.requester());
            
            // Check if requester is still online
            if (requester == null || !requester.isOnline()) {
                player.sendMessage(plugin.colorize(plugin.getMessageManager().getMessage("player_not_online")));
                // Removing the stale request here means a second /tpaccept gets tpa_no_request
                // instead of the offline notice again.
                plugin.getRequestManager().removeRequest(player);
                return true;
            }
            
            // Open confirmation GUI
            AcceptConfirmGUI gui = new AcceptConfirmGUI(plugin, player, requester, request.isHereRequest());
            gui.open();
            
        } catch (Exception e) {
            player.sendMessage(plugin.colorize("&cAn error occurred! Please try again."));
            plugin.getLogger().log(Level.SEVERE, "Error in TPAcceptCommand", e);
        }
        
        return true;
    }
}
