/*
 * Shows a three-row confirmation menu before a home is deleted and carries out the player's
 * choice. open records the chosen home index in a static map keyed by player UUID, then draws the
 * home's bed in the centre with cancel and confirm panes on either side. The static handleClick
 * receives the clicked slot: confirm takes the recorded index out of the map and deletes and saves
 * that home, while cancel just drops the index, and both return to HomesGUI. isTitle lets a caller
 * recognise this menu by its title.
 */
package com.lanrero.plugin.gui;

import com.lanrero.plugin.LanreRo;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class HomeDeleteConfirmGUI {
    /**
     * Shared by all instances and safe for concurrent access; it carries the home index from open
     * to the static handleClick, which has no instance to read it from. A later open for the same
     * player replaces the entry.
     */
    private static final Map<UUID, Integer> pendingDeleteSlots = new ConcurrentHashMap<>();
    private static final String TITLE = "§0ʜᴏᴍᴇ ᴅᴇʟᴇᴛᴇ - ᴄᴏɴꜰɪʀᴍ";
    
    private final LanreRo plugin;
    private final Player viewer;
    private final int slotIndex;
    private final String homeName;
    
    public HomeDeleteConfirmGUI(LanreRo plugin, Player viewer, int slotIndex, String homeName) {
        this.plugin = plugin;
        this.viewer = viewer;
        this.slotIndex = slotIndex;
        this.homeName = homeName;
    }
    
    public void open() {
        pendingDeleteSlots.put(viewer.getUniqueId(), slotIndex);
        
        // The 27 slots form three rows of nine; slot 13 is the middle of the centre row, with 11
        // and 15 two slots to either side.
        Inventory inv = Bukkit.createInventory(null, 27, plugin.colorize(TITLE));
        
        // Center slot: Home bed item
        inv.setItem(13, createHomeBed());
        
        // Left slot: Cancel
        inv.setItem(11, createCancelButton());
        
        // Right slot: Confirm
        inv.setItem(15, createConfirmButton());
        
        // Fill empty slots
        ItemStack filler = new ItemStack(Material.GRAY_STAINED_GLASS_PANE);
        ItemMeta meta = filler.getItemMeta();
        if (meta != null) {
            meta.setDisplayName(" ");
            filler.setItemMeta(meta);
        }
        
        // Only empty slots get the filler, so the three items placed above keep their positions.
        for (int i = 0; i < inv.getSize(); i++) {
            if (inv.getItem(i) == null) {
                inv.setItem(i, filler);
            }
        }
        
        viewer.openInventory(inv);
    }
    
    private ItemStack createHomeBed() {
        ItemStack bed = new ItemStack(Material.RED_BED);
        ItemMeta meta = bed.getItemMeta();
        if (meta != null) {
            meta.setDisplayName(plugin.colorize("&f" + homeName));
            meta.setLore(List.of(plugin.colorize("&8Delete this home?")));
            bed.setItemMeta(meta);
        }
        return bed;
    }
    
    private ItemStack createConfirmButton() {
        ItemStack item = new ItemStack(Material.LIME_STAINED_GLASS_PANE);
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            meta.setDisplayName(plugin.colorize("&a✔ ᴄᴏɴꜰɪʀᴍ"));
            meta.setLore(List.of(plugin.colorize("&7Delete this home")));
            item.setItemMeta(meta);
        }
        return item;
    }
    
    private ItemStack createCancelButton() {
        ItemStack item = new ItemStack(Material.RED_STAINED_GLASS_PANE);
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            meta.setDisplayName(plugin.colorize("&c✖ ᴄᴀɴᴄᴇʟ"));
            meta.setLore(List.of(plugin.colorize("&7Keep this home")));
            item.setItemMeta(meta);
        }
        return item;
    }
    
    /**
     * Matches by substring rather than equality, so the colour prefix on TITLE and whatever
     * colorize does to the title do not stop the match.
     */
    public static boolean isTitle(String title) {
        return title != null && title.contains("ʜᴏᴍᴇ ᴅᴇʟᴇᴛᴇ - ᴄᴏɴꜰɪʀᴍ");
    }
    
    /**
     * Slots other than 11 and 15 do nothing, so clicking the filler or the bed leaves the menu
     * open.
     */
    public static void handleClick(LanreRo plugin, Player player, int slot) {
        if (slot == 15) { // Confirm
            // Removing the entry before deleting consumes the pending index. A second confirm
            // click then finds null and only closes the inventory instead of deleting again.
            Integer deleteSlot = pendingDeleteSlots.remove(player.getUniqueId());
            if (deleteSlot == null) {
                player.closeInventory();
                return;
            }
            
            // deleteSlot is the home index the player picked in HomesGUI, not an inventory slot.
            boolean deleted = plugin.getHomeManager().deleteHome(player.getUniqueId(), deleteSlot);
            if (deleted) {
                plugin.getDataManager().savePlayerHomes(player.getUniqueId());
                player.sendMessage(plugin.colorize("&aHome deleted."));
            } else {
                player.sendMessage(plugin.colorize("&cCould not delete home."));
            }
            
            // Reopen HomesGUI
            new HomesGUI(plugin, player).open();
        } else if (slot == 11) { // Cancel
            // Dropping the entry stops a stale index from being used by a later confirm click.
            pendingDeleteSlots.remove(player.getUniqueId());
            new HomesGUI(plugin, player).open();
        }
    }
}
