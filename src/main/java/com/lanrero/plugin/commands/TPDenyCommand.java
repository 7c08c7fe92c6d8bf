/*
 * Denies the pending teleport request of the player running the command. It first confirms that a
 * request exists and that its requester is still online. It then hands the denial to
 * AcceptDenyGUI.handleDeny directly, without opening any inventory. An offline requester instead
 * causes the request to be removed with a player_not_online reply.
 */
package com.lanrero.plugin.commands;

import com.lanrero.plugin.LanreRo;
import com.lanrero.plugin.gui.AcceptDenyGUI;
import com.lanrero.plugin.models.TPARequest;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * TPA Deny Command
 */
public class TPDenyCommand implements CommandExecutor {
    
    private final LanreRo plugin;
    
    public TPDenyCommand(LanreRo plugin) {
        this.plugin = plugin;
    }
    
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player)) {
            return true;
        }
        
        Player player = (Player) sender;
        
        // Check if player has active request
        if (!plugin.getRequestManager().hasActiveRequest(player)) {
            player.sendMessage(plugin.colorize(plugin.getMessageManager().getMessage("tpa_no_request")));
            return true;
        }
        
        TPARequest request = plugin.getRequestManager().getRequest(player);
        Player requester = Bukkit.getPlayer(request.getRequester());
        
        // Check if requester is still online
        if (requester == null || !requester.isOnline()) {
            player.sendMessage(plugin.colorize(plugin.getMessageManager().getMessage("player_not_online")));
            // Dropping the request when its requester is offline keeps it from lingering for later
            // accept or deny attempts.
            plugin.getRequestManager().removeRequest(player);
            return true;
        }
        
        // Handle the denial
        AcceptDenyGUI gui = new AcceptDenyGUI(plugin, player, requester);
        gui.handleDeny();
        
        return true;
    }
}
