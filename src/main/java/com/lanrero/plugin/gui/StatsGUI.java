/*
 * Shows one player's teleport-request counters to a viewer, who may be another player, in a
 * 27-slot menu. open fetches the target's PlayerStats from the stats manager, turns each counter
 * into an item whose %count% placeholder is filled from message keys, and derives a total, an
 * accept rate and a most-active label for a summary item. The player head at the top is built by
 * createPlayerHead, which falls back to a legacy material when the modern one is not available.
 * Any exception while building is caught, reported to the viewer and logged, and the menu is then
 * not opened.
 */
package com.lanrero.plugin.gui;

import com.lanrero.plugin.LanreRo;
import com.lanrero.plugin.managers.StatsManager;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;

public class StatsGUI {

    private final LanreRo plugin;
    private final Player viewer;
    /**
     * Stats and the head always come from target, while messages, the open inventory and sounds
     * always go to viewer.
     */
    private final Player target;

    public StatsGUI(LanreRo plugin, Player viewer, Player target) {
        this.plugin = plugin;
        this.viewer = viewer;
        this.target = target;
    }

    public void open() {
        try {
            String title = plugin.getMessageManager().getMessage("gui_stats_title");
            Inventory inv = Bukkit.createInventory(null, 27, plugin.colorize(title));

            // When no stats are found the method stops before anything is opened.
            StatsManager.PlayerStats stats = plugin.getStatsManager().getStats(target);
            if (stats == null) {
                viewer.sendMessage(plugin.colorize("&cError loading stats!"));
                return;
            }

            // Layout: the head at slot 4 in the top row, then 10 sent, 11 accepted, 12 denied, 13
            // close, 14 teleports, 15 summary, 16 received across the middle row.
            ItemStack playerHead = createPlayerHead(target);
            inv.setItem(4, playerHead);

            ItemStack requestsSent = createItem(Material.PAPER,
                plugin.getMessageManager().getMessage("gui_stats_sent"),
                plugin.getMessageManager().getMessage("gui_stats_sent_desc"),
                plugin.getMessageManager().getMessage("gui_stats_sent_count").replace("%count%", String.valueOf(stats.requestsSent.get())),
                "",
                plugin.getMessageManager().getMessage("gui_stats_sent_footer")
            );
            inv.setItem(10, requestsSent);

            ItemStack requestsReceived = createItem(Material.MAP,
                plugin.getMessageManager().getMessage("gui_stats_received"),
                plugin.getMessageManager().getMessage("gui_stats_received_desc"),
                plugin.getMessageManager().getMessage("gui_stats_received_count").replace("%count%", String.valueOf(stats.requestsReceived.get())),
                "",
                plugin.getMessageManager().getMessage("gui_stats_received_footer")
            );
            inv.setItem(16, requestsReceived);

            ItemStack accepted = createItem(Material.LIME_DYE,
                plugin.getMessageManager().getMessage("gui_stats_accepted"),
                plugin.getMessageManager().getMessage("gui_stats_accepted_desc"),
                plugin.getMessageManager().getMessage("gui_stats_accepted_count").replace("%count%", String.valueOf(stats.requestsAccepted.get())),
                "",
                plugin.getMessageManager().getMessage("gui_stats_accepted_footer")
            );
            inv.setItem(11, accepted);

            ItemStack denied = createItem(Material.RED_DYE,
                plugin.getMessageManager().getMessage("gui_stats_denied"),
                plugin.getMessageManager().getMessage("gui_stats_denied_desc"),
                plugin.getMessageManager().getMessage("gui_stats_denied_count").replace("%count%", String.valueOf(stats.requestsDenied.get())),
                "",
                plugin.getMessageManager().getMessage("gui_stats_denied_footer")
            );
            inv.setItem(12, denied);

            // Teleports taken in both directions are added: 3 sent and 5 received show as 8.
            int totalTeleportsValue = stats.teleportsSent.get() + stats.teleportsReceived.get();
            ItemStack teleports = createItem(Material.ENDER_PEARL,
                plugin.getMessageManager().getMessage("gui_stats_teleports"),
                plugin.getMessageManager().getMessage("gui_stats_teleports_desc"),
                plugin.getMessageManager().getMessage("gui_stats_teleports_count").replace("%count%", String.valueOf(totalTeleportsValue)),
                "",
                plugin.getMessageManager().getMessage("gui_stats_teleports_footer")
            );
            inv.setItem(14, teleports);

            int totalRequests = stats.requestsSent.get() + stats.requestsReceived.get();
            // The rate is accepted times 100 over sent plus received, truncated by the int cast: 7
            // accepted of 10 sent and 5 received gives 700 / 15 = 46.67, shown as 46; with no
            // requests it is 0 rather than a division by zero.
            int acceptRate = totalRequests > 0 ? (int)((stats.requestsAccepted.get() * 100.0) / totalRequests) : 0;
            // "Most Active" says Sender only when sent is strictly greater than received, so a
            // tie, including 0 and 0, shows Receiver.
            ItemStack summary = createItem(Material.ENCHANTED_BOOK,
                "&6✦ ꜱᴜᴍᴍᴀʀʏ ✦",
                "",
                "&8▪ &7Total Requests: &e" + totalRequests,
                "&8▪ &7Total Teleports: &b" + totalTeleportsValue,
                "&8▪ &7Accept Rate: &a" + acceptRate + "%",
                "",
                "&8▪ &7Most Active: " + (stats.requestsSent.get() > stats.requestsReceived.get() ? "&eSender" : "&bReceiver")
            );
            inv.setItem(15, summary);

            ItemStack close = createItem(Material.BARRIER, "&cᴄʟᴏꜱᴇ",
                "&7Click to close this menu");
            inv.setItem(13, close);

            viewer.openInventory(inv);
            plugin.getSoundManager().playGUIOpenSound(viewer);

        } catch (Exception e) {
            // The viewer gets a short error line while the full stack trace goes to the server log
            // at SEVERE.
            viewer.sendMessage(plugin.colorize("&cError opening stats GUI!"));
            plugin.getLogger().log(Level.SEVERE, "Error opening stats GUI", e);
        }
    }

    /**
     * Colours the name and every lore line, adds lore only when lines are given, and skips all
     * meta changes when getItemMeta returns null.
     */
    private ItemStack createItem(Material material, String name, String... lore) {
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();

        if (meta != null) {
            meta.setDisplayName(plugin.colorize(name));
            if (lore.length > 0) {
                List<String> loreList = new ArrayList<>();
                for (String line : lore) {
                    loreList.add(plugin.colorize(line));
                }
                meta.setLore(loreList);
            }
            item.setItemMeta(meta);
        }
        return item;
    }

    private ItemStack createPlayerHead(Player player) {
        ItemStack skull;
        try {
            // NoSuchFieldError is caught as well because a missing enum constant fails at link
            // time, not as an ordinary exception.
            skull = new ItemStack(Material.PLAYER_HEAD);
        } catch (Exception | NoSuchFieldError e) {
            // Legacy material name with the player-head data value
            skull = new ItemStack(Material.valueOf("SKULL_ITEM"), 1, (short)3);
        }

        ItemMeta meta = skull.getItemMeta();
        if (meta != null) {
            // The name is upper-cased with the default locale and framed by lightning symbols.
            meta.setDisplayName(plugin.colorize("&6⚡ " + player.getName().toUpperCase() + " ⚡"));
            ArrayList<String> lore = new ArrayList<>();
            // Empty strings are passed through colorize to give blank spacer lines above and below
            // the text.
            lore.add(plugin.colorize(""));
            lore.add(plugin.colorize("&8▪ &7Player Statistics Overview"));
            // "Online" is fixed text and is not worked out from any last-seen data.
            lore.add(plugin.colorize("&8▪ &7Last seen: &aOnline"));
            lore.add(plugin.colorize(""));
            meta.setLore(lore);

            try {
                // The owner is set only when the meta really is a SkullMeta; the cast changes the
                // same meta object, so the setItemMeta below stores name, lore and owner together.
                if (meta instanceof SkullMeta) {
                    SkullMeta skullMeta = (SkullMeta) meta;
                    skullMeta.setOwningPlayer(player);
                }
            } catch (Exception e) {
                // Owner can't be set here; keep the plain head
            }
            skull.setItemMeta(meta);
        }
        return skull;
    }
}
