/*
 * Sends a teleport request, either straight to a named player or through a player-selector GUI.
 * With a name it checks, in order, that the target is online, is accepting requests and has not
 * blocked the sender, and that the sender is off cooldown. The target is then passed to
 * PlayerSelectorGUI.handleClick. Without a name only the cooldown is checked before the selector
 * opens. Any exception gives the player a generic error and is logged as severe.
 */
package com.lanrero.plugin.commands;

import com.lanrero.plugin.LanreRo;
import com.lanrero.plugin.gui.PlayerSelectorGUI;
import com.lanrero.plugin.utils.ActionBarUtil;
import com.lanrero.plugin.utils.ChatUtil;

import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Command for /tpa - Send a teleport request
 */
public class TPACommand implements CommandExecutor {
    
    private final LanreRo plugin;
    
    public TPACommand(LanreRo plugin) {
        this.plugin = plugin;
    }
    
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // The console message already contains the section sign, so it skips colorize.
        if (!(sender instanceof Player)) {
            sender.sendMessage("§cOnly players can use this command.");
            return true;
        }
        
        Player player = (Player) sender;
        
        try {
            // If a player name is provided, send request directly to that player
            if (args.length > 0) {
                Player target = Bukkit.getPlayer(args[0]);
                
                if (target == null || !target.isOnline()) {
                    String msg = plugin.getMessageManager().getMessage("player_not_online");
                    player.sendMessage(plugin.colorize(msg));
                    return true;
                }
                
                // Uses the normal-request toggle, whereas TPAHereCommand checks
                // isAcceptingHereRequests.
                if (!plugin.getRequestManager().isAcceptingRequests(target)) {
                    // Both the {player} and %target% placeholders are replaced, so either style in
                    // the message text is filled in.
                    String msg = plugin.getMessageManager().getMessage("tpa_target_not_accepting")
                        .replace("{player}", target.getName())
                        .replace("%target%", target.getName());
                    player.sendMessage(plugin.colorize(msg));
                    return true;
                }
                
                // The argument order is (target, sender): this asks whether the target has blocked
                // the sender.
                if (plugin.getRequestManager().isBlocked(target, player)) {
                    String msg = plugin.getMessageManager().getMessage("you_are_blocked")
                        .replace("{player}", target.getName())
                        .replace("%player%", target.getName());
                    player.sendMessage(plugin.colorize(msg));
                    return true;
                }
                
                // On this path the cooldown is checked last, so an offline, non-accepting or
                // blocking target is reported even while the sender is on cooldown.
                if (plugin.getRequestManager().isOnCooldown(player)) {
                    long remaining = plugin.getRequestManager().getCooldownRemaining(player);
                    String progressBar = ChatUtil.formatCooldown(remaining);
                    
                    // Show both chat message and action bar
                    String msg = plugin.getMessageManager().getMessage("tpa_cooldown")
                        .replace("%seconds%", String.valueOf(remaining));
                    player.sendMessage(plugin.colorize(msg));
                    
                    // The config template is used if present, otherwise the default. With 7
                    // seconds remaining, %seconds% becomes 7 and %progress% becomes ChatUtil's
                    // bar, giving "…Cooldown: &f7s &7<bar>" before colorize.
                    String actionBarMsg = plugin.getConfig().getString("action_bar.cooldown_active", 
                        "&e&l⏱ &eCooldown: &f%seconds%s &7%progress%")
                        .replace("%seconds%", String.valueOf(remaining))
                        .replace("%progress%", progressBar);
                    ActionBarUtil.sendActionBar(player, 
                        plugin.colorize(actionBarMsg));
                    
                    return true;
                }
                
                // Directly send request by opening PlayerSelectorGUI and handling click
                PlayerSelectorGUI gui = new PlayerSelectorGUI(plugin, player);
                // The GUI is never opened here. handleClick on a fresh instance sends the request
                // through the same code as a click in the selector.
                gui.handleClick(target);
                return true;
            }
            
            // Check cooldown
            if (plugin.getRequestManager().isOnCooldown(player)) {
                // Without a name, the cooldown is the only gate before the selector opens, and it
                // uses the same chat and action bar output as the named path.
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
            
            // Open player selector GUI
            PlayerSelectorGUI gui = new PlayerSelectorGUI(plugin, player);
            gui.open();
            
        } catch (Exception e) {
            // The player sees only a generic line, while the stack trace goes to the server log.
            player.sendMessage(plugin.colorize("&cAn error occurred! Please contact an administrator."));
            plugin.getLogger().log(Level.SEVERE, "Error in TPACommand", e);
        }
        
        return true;
    }
}
