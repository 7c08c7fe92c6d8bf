/*
 * Builds the chat text used for teleport requests. sendClickableRequest sends the target one
 * component message with clickable accept and deny buttons. The other static helpers return plain
 * strings for a cooldown bar, a coloured seconds count and a header and footer line. Those strings
 * keep their & colour codes untranslated, so the caller receives them raw.
 */
package com.lanrero.plugin.utils;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.HoverEvent;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.chat.hover.content.Text;

import org.bukkit.entity.Player;

public class ChatUtil {
    
    /**
     * The buttons are added as children of the baseMsg component, after it. Each button sets its
     * own colour and bold flag.
     */
    public static void sendClickableRequest(Player target, Player requester, String baseMsg) {
        TextComponent msg = new TextComponent(baseMsg);
        
        // Accept button
        TextComponent accept = new TextComponent(" [✔ ACCEPT]");
        accept.setColor(ChatColor.GREEN);
        accept.setBold(true);
        // RUN_COMMAND makes the target's client send /tpaccept as if the target had typed it. The
        // deny button does the same with /tpdeny.
        accept.setClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/tpaccept"));
        accept.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, 
                new Text("§a§lClick to Accept\n§7Opens confirmation menu")));
        
        // Deny button
        TextComponent deny = new TextComponent(" [✖ DENY]");
        deny.setColor(ChatColor.RED);
        deny.setBold(true);
        deny.setClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/tpdeny"));
        deny.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, 
                new Text("§c§lClick to Deny\n§7Reject the request")));
        
        // Combine
        msg.addExtra(accept);
        msg.addExtra(" ");
        msg.addExtra(deny);
        
        // Send as TextComponent so the buttons are clickable
        target.spigot().sendMessage(msg);
    }
    
    public static String formatCooldown(long seconds) {
        int bars = 10;
        long maxCooldown = 30;
        // Integer division decides how many slots turn red. For example, 15 seconds gives 150/30 =
        // 5 red and 5 green, and 2 seconds gives 20/30 = 0, so all ten are green. At 30 seconds or
        // more, every slot is red; a negative count leaves all green.
        int filledBars = (int)((seconds * bars) / maxCooldown);
        
        StringBuilder progressBar = new StringBuilder("&7[");
        for (int i = 0; i < bars; i++) {
            if (i < filledBars) {
                progressBar.append("&c▌");
            } else {
                progressBar.append("&a▌");
            }
        }
        progressBar.append("&7]");
        
        return progressBar.toString();
    }
    
    public static String formatTimeRemaining(long seconds) {
        // Ten seconds or less is red, 11 to 30 is yellow and anything above is green. For example,
        // 10 gives "&c10s" and 31 gives "&a31s".
        if (seconds <= 10) {
            return "&c" + seconds + "s";
        } else if (seconds <= 30) {
            return "&e" + seconds + "s";
        } else {
            return "&a" + seconds + "s";
        }
    }
    
    public static String createHeader(String title) {
        // The &r resets the strikethrough from the left rule, so the title itself is not struck
        // through.
        return "&7&m━━━━━━━━&r &e&l" + title + " &7&m━━━━━━━━";
    }
    
    public static String createFooter() {
        return "&7&m━━━━━━━━━━━━━━━━━━━━━━";
    }
}
