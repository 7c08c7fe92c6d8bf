/*
 * Shows a player a 27-slot confirm menu before a TPA or TPA-here request is sent to a chosen
 * target, and sends it on confirm. The boolean fixed at construction selects the title, head lore
 * and confirm-button lore, and later which kind of request is created. handleConfirm runs a fixed
 * series of checks, stops at the first that fails with a message, and otherwise creates the
 * request through the request manager, counts stats for both players, notifies both, and sends the
 * target a clickable chat message. Only slots 11, 13 and 15 are filled; the rest stay empty.
 */
package com.lanrero.plugin.gui;

import com.lanrero.plugin.LanreRo;
import com.lanrero.plugin.utils.ActionBarUtil;
import com.lanrero.plugin.utils.ChatUtil;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;

public class ConfirmRequestGUI {

    private final LanreRo plugin;
    private final Player viewer;
    private final Player target;
    private final Inventory inventory;
    private final boolean isHereRequest; // true for TPAHere, false for TPA

    public ConfirmRequestGUI(LanreRo plugin, Player viewer, Player target, boolean isHereRequest) {
        this.plugin = plugin;
        this.viewer = viewer;
        this.target = target;
        this.isHereRequest = isHereRequest;

        String title = isHereRequest
                ? "§0ᴛᴘᴀʜᴇʀᴇ ʀᴇQᴜᴇꜱᴛ§HERE"
                : "§0ᴛᴘᴀ ʀᴇQᴜᴇꜱᴛ";
        this.inventory = Bukkit.createInventory(null, 27, title);

        setupGUI();
    }

    private void setupGUI() {
        // Center: Player head of target
        inventory.setItem(13, createPlayerHead());

        // Left: Confirm button (green)
        inventory.setItem(11, createConfirmButton());

        // Right: Cancel button (red)
        inventory.setItem(15, createCancelButton());
    }

    /**
     * Referring to Material.PLAYER_HEAD where the enum has no such constant throws
     * NoSuchFieldError, an Error rather than an Exception, which is why that type is caught to
     * pick the legacy skull item.
     */
    private ItemStack createPlayerHead() {
        ItemStack head;
        
        // Fall back to the legacy skull item on older versions
        try {
            head = new ItemStack(Material.PLAYER_HEAD);
        } catch (NoSuchFieldError e) {
            head = new ItemStack(Material.matchMaterial("SKULL_ITEM"), 1, (short) 3);
        }
        
        ItemMeta meta = head.getItemMeta();

        // Only skull meta can carry an owner; the null check below keeps the item usable with no
        // name or lore if it has no meta at all.
        if (meta instanceof SkullMeta) {
            ((SkullMeta) meta).setOwningPlayer(target);
        }

        if (meta != null) {
            meta.setDisplayName(plugin.colorize("&f" + target.getName()));

            List<String> lore = new ArrayList<>();
            // The lore says who would move: the target for a here-request, the viewer otherwise.
            if (isHereRequest) {
                lore.add(plugin.colorize("&8Request them to"));
                lore.add(plugin.colorize("&ateleport to you"));
            } else {
                lore.add(plugin.colorize("&8Teleport to"));
                lore.add(plugin.colorize("&a" + target.getName()));
            }
            meta.setLore(lore);

            head.setItemMeta(meta);
        }
        return head;
    }

    private ItemStack createConfirmButton() {
        ItemStack item = new ItemStack(Material.LIME_STAINED_GLASS_PANE);
        ItemMeta meta = item.getItemMeta();

        // Button texts come from the message manager, so they follow its message keys rather than
        // config paths.
        meta.setDisplayName(plugin.colorize(plugin.getMessageManager().getMessage("gui_confirm_send")));

        List<String> lore = new ArrayList<>();
        lore.add("");
        lore.add(plugin.colorize(plugin.getMessageManager().getMessage("gui_confirm_send_desc")));

        // The two lore lines below the description mirror the head's wording: the target comes to
        // you, or you go to the target.
        if (isHereRequest) {
            lore.add(plugin.colorize("&8ʀᴇQᴜᴇꜱᴛ &f" + target.getName()));
            lore.add(plugin.colorize("&8ᴛᴏ &aᴛᴇʟᴇᴘᴏʀᴛ &8ᴛᴏ ʏᴏᴜ"));
        } else {
            lore.add(plugin.colorize("&8ʀᴇQᴜᴇꜱᴛ ᴛᴏ &aᴛᴇʟᴇᴘᴏʀᴛ"));
            lore.add(plugin.colorize("&8ᴛᴏ &f" + target.getName()));
        }

        meta.setLore(lore);
        item.setItemMeta(meta);
        return item;
    }

    private ItemStack createCancelButton() {
        ItemStack item = new ItemStack(Material.RED_STAINED_GLASS_PANE);
        ItemMeta meta = item.getItemMeta();

        meta.setDisplayName(plugin.colorize(plugin.getMessageManager().getMessage("gui_confirm_cancel")));

        item.setItemMeta(meta);
        return item;
    }

    public void open() {
        viewer.openInventory(inventory);
    }

    public Inventory getInventory() {
        return inventory;
    }

    /**
     * Every check below reruns at click time, since the target's state may have changed after the
     * menu opened, and each returns with the menu already closed.
     */
    public void handleConfirm() {
        viewer.closeInventory();

        // Check if target is still online
        if (!target.isOnline()) {
            // An offline target is rejected before any other check, so no request is recorded for
            // someone who cannot see it.
            String msg = plugin.getMessageManager().getMessage("player_not_online");
            viewer.sendMessage(plugin.colorize(msg));
            return;
        }

        // Check if trying to teleport to/from self
        if (viewer.equals(target)) {
            // Stops a player from sending a request to themself.
            String msg = plugin.getMessageManager().getMessage("cannot_request_self");
            viewer.sendMessage(plugin.colorize(msg));
            return;
        }

        // Check if target is accepting this kind of request
        if (isHereRequest ? !plugin.getRequestManager().isAcceptingHereRequests(target) : !plugin.getRequestManager().isAcceptingRequests(target)) {
            // The message key follows the request type, and %target% is filled with the target's
            // name.
            String msg = plugin.getMessageManager().getMessage(isHereRequest ? "tpahere_target_not_accepting" : "tpa_target_not_accepting")
                    .replace("%target%", target.getName());
            viewer.sendMessage(plugin.colorize(msg));
            return;
        }

        // Check if target has blocked viewer
        if (plugin.getRequestManager().isBlocked(target, viewer)) {
            // Blocking is checked from the target's side: whether the target has blocked the
            // viewer.
            String msg = plugin.getMessageManager().getMessage("you_are_blocked")
                    .replace("%player%", target.getName());
            viewer.sendMessage(plugin.colorize(msg));
            return;
        }

        // Check if viewer already sent request to target
        if (plugin.getRequestManager().hasSentRequestTo(viewer, target)) {
            // A second request from the viewer to the same target is refused, whatever its type.
            String msg = plugin.getMessageManager().getMessage("tpa_request_exists");
            viewer.sendMessage(plugin.colorize(msg));
            return;
        }

        // Check max requests limit
        if (!viewer.hasPermission("lanrero.bypass.limits")) {
            // Example: with the default limit of 10, a viewer who already has 10 pending requests
            // is refused, while 9 pending lets this one through; holders of the bypass permission
            // skip the count.
            int maxRequests = plugin.getConfig().getInt("settings.max_pending_requests", 10);
            int currentCount = plugin.getRequestManager().getPendingRequestCount(viewer);
            if (currentCount >= maxRequests) {
                String msg = plugin.getMessageManager().getMessage("max_requests_reached")
                        .replace("%max%", String.valueOf(maxRequests));
                viewer.sendMessage(plugin.colorize(msg));
                return;
            }
        }

        // Debug logging
        plugin.getLogger().info(String.format(
                "DEBUG: ConfirmRequestGUI - Creating request with isHereRequest=%s, viewer=%s, target=%s",
                isHereRequest, viewer.getName(), target.getName()));

        // Send the request
        if (isHereRequest) {
            // Created only after every check passes, so a failed check leaves no request and no
            // stats.
            plugin.getRequestManager().createHereRequest(viewer, target);
        } else {
            plugin.getRequestManager().createRequest(viewer, target);
        }

        // Track stats
        plugin.getStatsManager().incrementRequestsSent(viewer);
        // One confirm counts a sent request for the viewer and a received request for the target.
        plugin.getStatsManager().incrementRequestsReceived(target);

        // Feedback to sender
        String sentMsg = plugin.getMessageManager().getMessage("tpa_request_sent")
                .replace("%target%", target.getName());
        viewer.sendMessage(plugin.colorize(sentMsg));
        
        // Show action bar to sender
        String actionBarMsg = plugin.getMessageManager().getMessage("action_bar_request_sent")
                .replace("%player%", target.getName());
        ActionBarUtil.sendActionBar(viewer, plugin.colorize(actionBarMsg));
        
        // Sound for sender
        plugin.getSoundManager().playRequestSentSound(viewer);

        // Show action bar to target
        String targetActionBar = plugin.getConfig().getString("action_bar.request_received", "&eNew request from &f%player%")
                .replace("%player%", viewer.getName());
        // Unlike the other texts here, this template is read from config with a built-in default
        // rather than from the message manager.
        ActionBarUtil.sendActionBar(target, plugin.colorize(targetActionBar));
        
        // Sound for target
        plugin.getSoundManager().playRequestReceivedSound(target);

        // Send interactive message to target
        sendInteractiveMessage();
    }

    /**
     * The message key follows the request type; the viewer is passed as the requester the
     * clickable message refers to.
     */
    private void sendInteractiveMessage() {
        String baseMessage;

        if (isHereRequest) {
            baseMessage = plugin.getMessageManager().getMessage("tpahere_received")
                    .replace("%player%", viewer.getName());
        } else {
            baseMessage = plugin.getMessageManager().getMessage("tpa_request_received")
                    .replace("%player%", viewer.getName());
        }

        // Send clickable interactive message
        ChatUtil.sendClickableRequest(target, viewer, plugin.colorize(baseMessage));
    }

    /**
     * Nothing is created or counted on cancel; the menu closes and the viewer is told.
     */
    public void handleCancel() {
        viewer.closeInventory();
        viewer.sendMessage(plugin.colorize("&c✖ &cRequest cancelled"));
    }

    /**
     * Returns the target fixed at construction, which may have gone offline since then.
     */
    public Player getTarget() {
        return target;
    }
}
