/*
 * Fills a 54-slot menu with the heads of the online players other than the viewer, and on a pick
 * closes it and opens a ConfirmRequestGUI for a plain TPA to that player.
 */
package com.lanrero.plugin.gui;

import com.lanrero.plugin.LanreRo;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;

public class PlayerSelectorGUI {

    private final LanreRo plugin;
    private final Player viewer;
    private final Inventory inventory;

    public PlayerSelectorGUI(LanreRo plugin, Player viewer) {
        this.plugin = plugin;
        this.viewer = viewer;

        String title = plugin.colorize(plugin.getMessageManager().getMessage("gui_player_selector_title"));
        this.inventory = Bukkit.createInventory(null, 54, title);

        populate();
    }

    /**
     * Slots fill from 0 in the order the server lists online players; the viewer is skipped before
     * the limit check. Example: with 60 other players online, the first 54 are shown and the rest
     * are left out.
     */
    private void populate() {
        int slot = 0;
        for (Player online : Bukkit.getOnlinePlayers()) {
            // Don't show viewer
            if (online.equals(viewer)) {
                continue;
            }

            if (slot >= 54) {
                break; // No more space
            }

            ItemStack head = createPlayerHead(online);
            inventory.setItem(slot, head);
            slot++;
        }
    }

    /**
     * Built the same way as the confirm menu's head, with the legacy skull item used where
     * PLAYER_HEAD does not exist and the owner set only on skull meta.
     */
    private ItemStack createPlayerHead(Player player) {
        ItemStack head;
        
        // Fall back to the legacy skull item on older versions
        try {
            head = new ItemStack(Material.PLAYER_HEAD);
        } catch (NoSuchFieldError e) {
            head = new ItemStack(Material.matchMaterial("SKULL_ITEM"), 1, (short) 3);
        }
        
        ItemMeta meta = head.getItemMeta();

        if (meta instanceof SkullMeta) {
            ((SkullMeta) meta).setOwningPlayer(player);
        }

        if (meta != null) {
            // Fallback name if the player name is unavailable
            String playerName = player.getName();
            // A null name is shown as Unknown instead of being joined into the display name.
            if (playerName == null) {
                playerName = "Unknown";
            }
            meta.setDisplayName(plugin.colorize("&e" + playerName));

            List<String> lore = new ArrayList<>();
            // An absent config key yields an empty list, so heads then carry no lore.
            List<String> configLore = plugin.getConfig().getStringList("gui.player-head-lore");
            for (String line : configLore) {
                lore.add(plugin.colorize(line));
            }
            meta.setLore(lore);

            head.setItemMeta(meta);
        }
        return head;
    }

    public void open() {
        viewer.openInventory(inventory);
    }

    public Inventory getInventory() {
        return inventory;
    }

    /**
     * Always passes false, so this menu only starts plain TPA requests; whether the picked player
     * is still online or accepting is checked later, in the confirm menu's handleConfirm.
     */
    public void handleClick(Player clicked) {
        viewer.closeInventory();

        // Open confirmation GUI for TPA
        ConfirmRequestGUI confirmGUI = new ConfirmRequestGUI(plugin, viewer, clicked, false);
        confirmGUI.open();
    }
}
