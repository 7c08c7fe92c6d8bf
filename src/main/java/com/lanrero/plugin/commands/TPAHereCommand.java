/*
 * Asks a named player to teleport to the sender. Checks run in this order: cooldown, argument
 * present, target online, not self, target accepting here-requests, and sender not blocked by the
 * target. Each failure sends a message and stops. Passing all of them opens ConfirmRequestGUI
 * rather than sending the request directly. Non-player senders are ignored without a reply.
 */
package com.lanrero.plugin.commands;

import com.lanrero.plugin.LanreRo;
import com.lanrero.plugin.gui.ConfirmRequestGUI;
import com.lanrero.plugin.utils.ActionBarUtil;
import com.lanrero.plugin.utils.ChatUtil;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Command for /tpahere - Request a player to teleport to you
 * Usage: /tpahere <player>
 */
public class TPAHereCommand implements CommandExecutor {
    
    private final LanreRo plugin;
    
    public TPAHereCommand(LanreRo plugin) {
        this.plugin = plugin;
    }
    
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player)) {
            return true;
        }
        
        Player player = (Player) sender;
        
        // Check cooldown
        if (plugin.getRequestManager().isOnCooldown(player)) {
            // The cooldown is checked before the argument, so a player on cooldown sees the
            // cooldown even when typing /tpahere with no name. The chat and action bar output
            // match TPACommand.
            long remaining = plugin.getRequestManager().getCooldownRemaining(player);
            String progressBar = ChatUtil.formatCooldown(remaining);
            
            // Show both chat message and action bar
            String msg = plugin.getMessageManager().getMessage("tpa_cooldown")
                .replace("%seconds%", String.valueOf(remaining));
            player.sendMessage(plugin.colorize(msg));
            
            String actionBarMsg = plugin.getConfig().getString("action_bar.cooldown_active", 
                "&e&l⏱ &eCooldown: &f%seconds%s &7%progress%")
                .replace("%seconds%", String.valueOf(remaining))
                .replace("%progress%", progressBar);
            ActionBarUtil.sendActionBar(player, 
                plugin.colorize(actionBarMsg));
            
            return true;
        }
        
        // Check for player argument
        if (args.length == 0) {
            // The usage message gets %command% replaced with "tpahere".
            String msg = plugin.getMessageManager().getMessage("wrong_usage")
                .replace("%command%", "tpahere");
            player.sendMessage(plugin.colorize(msg));
            return true;
        }
        
        Player target = Bukkit.getPlayer(args[0]);
        
        if (target == null || !target.isOnline()) {
            String msg = plugin.getMessageManager().getMessage("player_not_online");
            player.sendMessage(plugin.colorize(msg));
            return true;
        }
        
        // Rejects a request aimed at the sender themselves.
        if (player.equals(target)) {
            String msg = plugin.getMessageManager().getMessage("cannot_request_self");
            player.sendMessage(plugin.colorize(msg));
            return true;
        }
        
        // Uses the here-request toggle, separate from the one TPACommand checks.
        if (!plugin.getRequestManager().isAcceptingHereRequests(target)) {
            String msg = plugin.getMessageManager().getMessage("tpahere_target_not_accepting")
                .replace("{player}", target.getName())
                .replace("%target%", target.getName());
            player.sendMessage(plugin.colorize(msg));
            return true;
        }
        
        // (target, sender) order: this checks whether the target has blocked the sender.
        if (plugin.getRequestManager().isBlocked(target, player)) {
            String msg = plugin.getMessageManager().getMessage("you_are_blocked")
                .replace("{player}", target.getName())
                .replace("%player%", target.getName());
            player.sendMessage(plugin.colorize(msg));
            return true;
        }
        
        // Open confirmation GUI for TPAHERE
        ConfirmRequestGUI confirmGUI = new ConfirmRequestGUI(plugin, player, target, true);
        // Nothing is sent yet: the request goes to ConfirmRequestGUI with the last argument true,
        // and this command is done once the GUI opens.
        confirmGUI.open();
        return true;
    }
}
