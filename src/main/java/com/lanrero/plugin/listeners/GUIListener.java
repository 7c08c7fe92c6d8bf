/*
 * Drives the plugin's inventory menus by recognising the open menu from its view title, either a
 * configured message title or fixed substrings. Every recognised menu has the click cancelled, so
 * items cannot be moved. Only clicks on a non-air item in the menu's own slots reach a per-menu
 * handler. Most handlers resolve the other player from slot 13, either a head's owner or a display
 * name, look them up by exact name, then build the matching GUI object and call its handler. Slot
 * 11 means confirm or accept, and slot 15 means cancel or deny.
 */
package com.lanrero.plugin.listeners;

import com.lanrero.plugin.LanreRo;
import com.lanrero.plugin.gui.AcceptConfirmGUI;
import com.lanrero.plugin.gui.AcceptDenyGUI;
import com.lanrero.plugin.gui.ConfirmRequestGUI;
import com.lanrero.plugin.gui.PlayerSelectorGUI;
import com.lanrero.plugin.gui.SettingsGUI;
import com.lanrero.plugin.models.TPARequest;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;

public class GUIListener implements Listener {
    /**
     * Used for message lookup, color translation and the request manager.
     */
    private final LanreRo plugin;

    public GUIListener(LanreRo plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        if (!(event.getWhoClicked() instanceof Player)) {
            return;
        }

        Player player = (Player) event.getWhoClicked();
        Inventory inventory = event.getInventory();
        ItemStack clicked = event.getCurrentItem();

        // Clicks on empty slots, and clicks in the player's own inventory below a menu, are
        // cancelled in a menu like any other but not handled.
        boolean menuItemClicked = clicked != null && clicked.getType() != Material.AIR
                && event.getRawSlot() < inventory.getSize();

        // Get inventory title
        String title = event.getView().getTitle();
        if (title == null) {
            return;
        }

        // Both titles are rebuilt and colorized on every click, so they match the configured text
        // as it is at the moment of the click.
        String playerSelectorTitle = plugin.colorize(plugin.getMessageManager().getMessage("gui_player_selector_title"));
        String acceptDenyTitle = plugin.colorize(plugin.getMessageManager().getMessage("gui_accept_deny_title"));

        // Handle player selector GUI
        if (title.equals(playerSelectorTitle)) {
            // Requires an exact match with the configured title. The later branches match
            // substrings, and the first branch that matches wins.
            event.setCancelled(true);
            if (menuItemClicked) {
                handlePlayerSelectorClick(player, clicked);
            }
        }
        // Handle confirmation GUI (title contains CONFIRM)
        else if (title.contains("ᴛᴘᴀ ʀᴇQᴜᴇꜱᴛ") || 
                 title.contains("ᴛᴘᴀʜᴇʀᴇ ʀᴇQᴜᴇꜱᴛ") ||
                 title.contains("CONFIRM") ||
                 title.contains("Confirm")) {
            // A title containing both a confirm marker and an accept marker is handled here,
            // because this branch is tested before the accept-confirm and accept/deny branches.
            event.setCancelled(true);
            if (menuItemClicked) {
                // getSlot is the index within the clicked inventory. Because menuItemClicked
                // requires the top inventory, it equals the raw slot here.
                handleConfirmClick(player, event.getSlot(), inventory, title);
            }
        }
        // Handle accept confirmation GUI
        else if (title.contains("ᴛᴘᴀ - ᴄᴏɴꜰɪʀᴍ") ||
                 title.contains("ᴛᴘᴀʜᴇʀᴇ - ᴄᴏɴꜰɪʀᴍ")) {
            event.setCancelled(true);
            if (menuItemClicked) {
                handleAcceptConfirmClick(player, event.getSlot(), inventory);
            }
        }
        // Handle accept/deny GUI
        else if (title.contains("ᴛᴘᴀ - ᴀᴄᴄᴇᴘᴛ") ||
                 title.contains("ᴛᴘᴀʜᴇʀᴇ - ᴀᴄᴄᴇᴘᴛ") ||
                 title.equals(acceptDenyTitle)) {
            event.setCancelled(true);
            if (menuItemClicked) {
                handleAcceptDenyClick(player, event.getSlot(), inventory);
            }
        }
        // Handle statistics GUI
        else if (title.contains("Statistics") || title.contains("Stats") || title.contains("ꜱᴛᴀᴛɪꜱᴛɪᴄꜱ")) {
            event.setCancelled(true);
            if (menuItemClicked) {
                handleStatsClick(player, event.getSlot());
            }
        }
        // Handle settings GUI
        else if (title.contains("Settings") || title.contains("SETTINGS") || title.contains("ꜱᴇᴛᴛɪɴɢꜱ")) {
            event.setCancelled(true);
            if (menuItemClicked) {
                handleSettingsClick(player, event.getSlot());
            }
        }
        // Cancel all other clicks in TPA GUIs
        else if (title.contains("TPA") || title.contains("Teleport")) {
            // Any other title mentioning TPA or Teleport is only cancelled, with no handler.
            event.setCancelled(true);
        }
    }

    private void handlePlayerSelectorClick(Player player, ItemStack clicked) {
        // Filler and decorative items are ignored; only a player head selects a target.
        if (!isPlayerHead(clicked)) {
            return;
        }

        String playerName = getPlayerNameFromHead(clicked);
        if (playerName == null) {
            return;
        }

        // Lookup is by exact name. If the player has gone offline, the menu closes with a message
        // rather than sending a request.
        Player target = Bukkit.getPlayerExact(playerName);
        if (target == null || !target.isOnline()) {
            player.sendMessage(plugin.colorize(plugin.getMessageManager().getMessage("player_not_online")));
            player.closeInventory();
            return;
        }

        // A new selector object is built for each click and given the already resolved, online
        // target.
        PlayerSelectorGUI gui = new PlayerSelectorGUI(plugin, player);
        gui.handleClick(target);
    }

    private void handleConfirmClick(Player player, int slot, Inventory inventory, String title) {
        // The target's head is expected in slot 13. Clicks on slots other than 11 and 15 do
        // nothing.
        ItemStack headItem = inventory.getItem(13);
        if (headItem == null || !isPlayerHead(headItem)) {
            return;
        }

        String targetName = getPlayerNameFromHead(headItem);
        if (targetName == null) {
            return;
        }

        Player target = Bukkit.getPlayerExact(targetName);
        // Only null is checked here, unlike the selector handler, which also tests isOnline.
        if (target == null) {
            player.closeInventory();
            player.sendMessage(plugin.colorize("&cThat player is no longer online!"));
            return;
        }

        // Check if it's a HERE request
        boolean isHereRequest = title.contains("§HERE");

        // Handle confirm (slot 11)
        if (slot == 11) {
            ConfirmRequestGUI gui = new ConfirmRequestGUI(plugin, player, target, isHereRequest);
            gui.handleConfirm();
        }
        // Handle cancel (slot 15)
        else if (slot == 15) {
            player.closeInventory();
            player.sendMessage(plugin.colorize("&cCancelled."));
        }
    }

    private void handleAcceptDenyClick(Player player, int slot, Inventory inventory) {
        // Get the requester from the info item (slot 13)
        ItemStack infoItem = inventory.getItem(13);
        if (infoItem == null) {
            return;
        }

        ItemMeta infoMeta = infoItem.getItemMeta();
        if (infoMeta == null) {
            return;
        }

        String displayName = infoMeta.getDisplayName();
        if (displayName == null || displayName.isEmpty()) {
            return;
        }

        // Extract player name from display name
        String requesterName = extractPlayerName(displayName);
        if (requesterName == null) {
            return;
        }

        Player requester = Bukkit.getPlayerExact(requesterName);
        if (requester == null) {
            player.sendMessage(plugin.colorize(plugin.getMessageManager().getMessage("player_not_online")));
            player.closeInventory();
            return;
        }

        // The GUI is built before the slot test, so a click on any other slot creates it without
        // calling either handler.
        AcceptDenyGUI gui = new AcceptDenyGUI(plugin, player, requester);

        // Handle accept (slot 11)
        if (slot == 11) {
            gui.handleAccept();
        }
        // Handle deny (slot 15)
        else if (slot == 15) {
            gui.handleDeny();
        }
    }

    private void handleStatsClick(Player player, int slot) {
        // Close button is in center (slot 13)
        if (slot == 13) {
            player.closeInventory();
        }
    }

    private void handleSettingsClick(Player player, int slot) {
        // Every item click in the settings menu is forwarded, and SettingsGUI.handleClick decides
        // what the slot means.
        SettingsGUI settingsGUI = new SettingsGUI(plugin, player);
        settingsGUI.handleClick(slot);
    }

    private void handleAcceptConfirmClick(Player player, int slot, Inventory inventory) {
        ItemStack headItem = inventory.getItem(13);
        if (headItem == null || !isPlayerHead(headItem)) {
            return;
        }

        String requesterName = getPlayerNameFromHead(headItem);
        if (requesterName == null) {
            return;
        }

        Player requester = Bukkit.getPlayerExact(requesterName);
        if (requester == null) {
            player.closeInventory();
            player.sendMessage(plugin.colorize("&cThat player is no longer online!"));
            return;
        }

        // Get the actual request to check if it's a HERE request
        TPARequest request = plugin.getRequestManager().getRequest(player);
        if (request == null) {
            player.closeInventory();
            player.sendMessage(plugin.colorize("&cNo active request found!"));
            return;
        }

        // Handle confirm (slot 11)
        if (slot == 11) {
            AcceptConfirmGUI gui = new AcceptConfirmGUI(plugin, player, requester, request.isHereRequest());
            gui.handleConfirm();
        }
        // Handle cancel (slot 15)
        else if (slot == 15) {
            player.closeInventory();
            player.sendMessage(plugin.colorize("&c&l✖ &cCancelled"));
        }
    }

    // Helper methods
    private boolean isPlayerHead(ItemStack item) {
        // On servers whose Material enum lacks PLAYER_HEAD, the lookup throws NoSuchFieldError and
        // the check falls back to SKULL_ITEM with durability 3. If that name is unknown,
        // matchMaterial returns null and the check is false.
        try {
            return item.getType() == Material.PLAYER_HEAD;
        } catch (NoSuchFieldError e) {
            Material skullItem = Material.matchMaterial("SKULL_ITEM");
            return item.getType() == skullItem && item.getDurability() == 3;
        }
    }

    private String getPlayerNameFromHead(ItemStack item) {
        // Try SkullMeta first
        if (item.getItemMeta() instanceof SkullMeta) {
            SkullMeta meta = (SkullMeta) item.getItemMeta();
            OfflinePlayer owner = meta.getOwningPlayer();
            if (owner != null) {
                String name = owner.getName();
                if (name != null) {
                    return name;
                }
            }
        }
        
        // Fallback: Try to get from display name
        ItemMeta meta = item.getItemMeta();
        if (meta == null) {
            return null;
        }

        String displayName = meta.getDisplayName();
        if (displayName == null) {
            return null;
        }

        // Remove color codes (handle both §e and &e)
        return displayName.replace("§e", "").replace("&e", "").trim();
    }

    private String extractPlayerName(String displayName) {
        // Remove color codes
        String cleaned = displayName.replaceAll("§[0-9a-fk-or]", "");
        // Extract first word (player name)
        String[] parts = cleaned.split(" ");
        if (parts.length > 0) {
            return parts[0];
        }
        return null;
    }
}
