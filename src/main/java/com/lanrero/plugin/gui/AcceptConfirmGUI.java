/*
 * Builds and drives a three-row confirmation inventory shown to a player who has received a
 * teleport request. The constructor fixes the viewer, requester and request kind, and lays out a
 * requester head, accept and deny panes and filler glass. open displays it, and handleConfirm or
 * handleCancel carry out the two outcomes. handleConfirm removes the request, messages both
 * players, plays effects, updates stats and picks who moves from the request kind. It then either
 * teleports at once or hands executeTeleport to the warmup manager as a completion callback.
 */
package com.lanrero.plugin.gui;

import com.lanrero.plugin.LanreRo;
import com.lanrero.plugin.models.TPARequest;
import com.lanrero.plugin.utils.ActionBarUtil;
import com.lanrero.plugin.utils.SafeTeleport;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;

/**
 * Confirmation GUI when player runs /tpaccept
 */
public class AcceptConfirmGUI {
    
    private final LanreRo plugin;
    /**
     * The player answering the request, whose request entry is looked up and removed.
     */
    private final Player viewer;
    private final Player requester;
    /**
     * True for TPAHere requests, where the viewer moves to the requester; false for plain TPA,
     * where the requester moves to the viewer.
     */
    private final boolean isHereRequest;
    private final Inventory inventory;
    
    public AcceptConfirmGUI(LanreRo plugin, Player viewer, Player requester, boolean isHereRequest) {
        this.plugin = plugin;
        this.viewer = viewer;
        this.requester = requester;
        this.isHereRequest = isHereRequest;
        
        // Create inventory with small-caps title
        String title = isHereRequest
            ? plugin.colorize("§0ᴛᴘᴀʜᴇʀᴇ - ᴄᴏɴꜰɪʀᴍ?")
            : plugin.colorize("§0ᴛᴘᴀ - ᴄᴏɴꜰɪʀᴍ?");
        // A size of 27 gives three rows of nine, which the slot numbers and the filler loop in
        // setupGUI rely on.
        this.inventory = Bukkit.createInventory(null, 27, title);
        
        setupGUI();
    }
    
    /**
     * Places the three fixed items first and then fills every still-empty slot; the order matters
     * because the filler loop skips only slots that are already set. Slot 13 is the centre of the
     * middle row, and 11 and 15 sit two columns to either side of it.
     */
    private void setupGUI() {
        // Center (13) - Player head
        inventory.setItem(13, createRequesterHead());
        
        // Left (11) - CONFIRM button
        inventory.setItem(11, createConfirmButton());
        
        // Right (15) - CANCEL button
        inventory.setItem(15, createCancelButton());
        
        // Fill empty slots with gray glass panes
        ItemStack filler = new ItemStack(Material.GRAY_STAINED_GLASS_PANE);
        ItemMeta fillerMeta = filler.getItemMeta();
        if (fillerMeta != null) {
            // A single-space name keeps the filler pane's hover name blank.
            fillerMeta.setDisplayName(" ");
            filler.setItemMeta(fillerMeta);
        }
        
        // With three items placed, this loop fills the remaining 24 slots with the same filler
        // stack.
        for (int i = 0; i < 27; i++) {
            if (inventory.getItem(i) == null) {
                inventory.setItem(i, filler);
            }
        }
    }
    
    private ItemStack createRequesterHead() {
        ItemStack head;
        
        try {
            // Material.PLAYER_HEAD is missing from older server APIs, where referencing it throws
            // NoSuchFieldError; the fallback asks for SKULL_ITEM by name with a data value
            // instead.
            head = new ItemStack(Material.PLAYER_HEAD);
        } catch (NoSuchFieldError e) {
            head = new ItemStack(Material.matchMaterial("SKULL_ITEM"), 1, (short) 3);
        }
        
        ItemMeta meta = head.getItemMeta();
        
        // Only a SkullMeta can carry an owner, so the skin is set when the item is a real head and
        // skipped otherwise.
        if (meta instanceof SkullMeta) {
            SkullMeta skullMeta = (SkullMeta) meta;
            skullMeta.setOwningPlayer(requester);
        }
        
        if (meta != null) {
            meta.setDisplayName(plugin.colorize("&f" + requester.getName()));
            
            List<String> lore = new ArrayList<>();
            lore.add("");
            if (isHereRequest) {
                lore.add(plugin.colorize("&8Wants you to"));
                lore.add(plugin.colorize("&ateleport &8to them"));
            } else {
                lore.add(plugin.colorize("&8Wants to"));
                lore.add(plugin.colorize("&ateleport &8to you"));
            }
            
            meta.setLore(lore);
            head.setItemMeta(meta);
        }
        
        return head;
    }
    
    private ItemStack createConfirmButton() {
        ItemStack item = new ItemStack(Material.LIME_STAINED_GLASS_PANE);
        ItemMeta meta = item.getItemMeta();
        
        if (meta != null) {
            meta.setDisplayName(plugin.colorize("&a✔ ᴀᴄᴄᴇᴘᴛ"));
            
            List<String> lore = new ArrayList<>();
            lore.add("");
            if (isHereRequest) {
                lore.add(plugin.colorize("&8ʏᴏᴜ ᴡɪʟʟ &aᴛᴇʟᴇᴘᴏʀᴛ"));
                lore.add(plugin.colorize("&8ᴛᴏ &f" + requester.getName()));
            } else {
                lore.add(plugin.colorize("&f" + requester.getName()));
                lore.add(plugin.colorize("&8ᴡɪʟʟ &aᴛᴇʟᴇᴘᴏʀᴛ &8ᴛᴏ ʏᴏᴜ"));
            }
            
            meta.setLore(lore);
            item.setItemMeta(meta);
        }
        
        return item;
    }
    
    private ItemStack createCancelButton() {
        ItemStack item = new ItemStack(Material.RED_STAINED_GLASS_PANE);
        ItemMeta meta = item.getItemMeta();
        
        if (meta != null) {
            meta.setDisplayName(plugin.colorize("&c✖ ᴅᴇɴʏ"));
            
            List<String> lore = new ArrayList<>();
            lore.add("");
            lore.add(plugin.colorize("&8ʀᴇᴊᴇᴄᴛ ᴛʜɪꜱ ʀᴇQᴜᴇꜱᴛ"));
            
            meta.setLore(lore);
            item.setItemMeta(meta);
        }
        
        return item;
    }
    
    public void open() {
        viewer.openInventory(inventory);
    }
    
    public Inventory getInventory() {
        return inventory;
    }
    
    /**
     * Closes the GUI before any check so the viewer is not left in it. It then rechecks that the
     * requester is online and that the request still exists, because time may have passed since
     * /tpaccept opened the GUI.
     */
    public void handleConfirm() {
        // Close GUI
        viewer.closeInventory();
        
        if (requester == null || !requester.isOnline()) {
            String msg = plugin.getMessageManager().getMessage("player_not_online");
            viewer.sendMessage(plugin.colorize(msg));
            plugin.getRequestManager().removeRequest(viewer);
            return;
        }
        
        // Get the request
        TPARequest request = plugin.getRequestManager().getRequest(viewer);
        if (request == null) {
            viewer.sendMessage(plugin.colorize("&cɴᴏ ᴀᴄᴛɪᴠᴇ ʀᴇQᴜᴇꜱᴛ ꜰᴏᴜɴᴅ!"));
            return;
        }
        
        // Remove request
        plugin.getRequestManager().removeRequest(viewer);
        
        // Send messages
        String acceptMsg = plugin.getMessageManager().getMessage("tpa_accept_success")
                .replace("%player%", requester.getName())
                .replace("{player}", requester.getName());
        // Both %player% and {player} are replaced, so message templates written in either
        // placeholder style work.
        viewer.sendMessage(plugin.colorize(acceptMsg));
        
        String teleportMsg = plugin.getMessageManager().getMessage("tpa_accept_teleport")
                .replace("%player%", viewer.getName())
                .replace("{player}", viewer.getName());
        requester.sendMessage(plugin.colorize(teleportMsg));
        
        // Play acceptance sound and particles for both
        plugin.getSoundManager().playAcceptSound(viewer);
        plugin.getSoundManager().playAcceptSound(requester);
        plugin.getParticleManager().playAcceptParticles(viewer);
        plugin.getParticleManager().playAcceptParticles(requester);
        
        // Increment acceptance stats
        plugin.getStatsManager().incrementRequestsAccepted(viewer);
        
        // Determine teleport direction
        Player teleporter;
        Player destination;
        
        // Acceptance was already counted for the viewer above, before this choice and before any
        // warmup, so a cancelled warmup still counts as an accepted request.
        if (isHereRequest) {
            // /tpahere - viewer teleports to requester
            teleporter = viewer;
            destination = requester;
        } else {
            // Regular /tpa - requester teleports to viewer
            teleporter = requester;
            destination = viewer;
        }
        
        // Check if warmup is enabled
        int warmupDelay = plugin.getConfig().getInt("settings.teleport_warmup_delay", 3);
        // A warmup runs only when the configured delay, 3 seconds by default, is above zero and
        // the teleporter lacks lanrero.bypass.warmup. The permission is checked on whoever moves,
        // not on the viewer. For example, a delay of 0, or a teleporter holding the bypass
        // permission, goes straight to executeTeleport.
        boolean warmupEnabled = warmupDelay > 0 && !teleporter.hasPermission("lanrero.bypass.warmup");
        
        if (warmupEnabled) {
            // Send warmup start message
            String warmupMsg = plugin.getMessageManager().getMessage("teleport_warmup_start")
                    .replace("%seconds%", String.valueOf(warmupDelay));
            teleporter.sendMessage(plugin.colorize(warmupMsg));
            
            // Play warmup sound
            plugin.getSoundManager().playWarmupSound(teleporter);
            
            // Start warmup
            plugin.getWarmupManager().startWarmup(teleporter, warmupDelay,
                () -> {
                    // A destination who left during the warmup is not followed to where they
                    // stood.
                    if (!destination.isOnline()) {
                        String offlineMsg = plugin.colorize(plugin.getMessageManager().getMessage("player_not_online"));
                        teleporter.sendMessage(offlineMsg);
                        ActionBarUtil.sendActionBar(teleporter, offlineMsg);
                        return;
                    }
                    // Warmup complete - send action bar message and teleport
                    ActionBarUtil.sendActionBar(teleporter, 
                        plugin.colorize("&aᴛᴇʟᴇᴘᴏʀᴛɪɴɢ..."));
                    // executeTeleport reads destination.getLocation() when it runs, so after a
                    // warmup the teleporter goes to where the destination stands at completion,
                    // not where they stood on accept.
                    executeTeleport(teleporter, destination);
                },
                () -> {
                    // Warmup cancelled - show message and cancellation effects
                    String cancelMsg = plugin.getMessageManager().getMessage("teleport_warmup_cancelled");
                    teleporter.sendMessage(plugin.colorize(cancelMsg));
                    ActionBarUtil.sendActionBar(teleporter,
                        plugin.colorize("&cᴄᴀɴᴄᴇʟʟᴇᴅ - ʏᴏᴜ ᴍᴏᴠᴇᴅ"));
                    plugin.getSoundManager().playWarmupCancelledSound(teleporter);
                    plugin.getParticleManager().playCancelParticles(teleporter);
                }
            );
        } else {
            // Instant teleport
            executeTeleport(teleporter, destination);
        }
    }
    
    /**
     * Execute the actual teleport
     */
    private void executeTeleport(Player teleporter, Player destination) {
        // Show teleporting action bar
        ActionBarUtil.sendActionBar(teleporter,
            plugin.colorize("&aᴛᴇʟᴇᴘᴏʀᴛɪɴɢ ᴛᴏ &f" + destination.getName()));
        
        // Play teleport particles at start
        if (plugin.getConfig().getBoolean("settings.enable_particles", true)) {
            // Both particle calls target the teleporter; whether the second one shows at the
            // arrival point depends on SafeTeleport having moved the player by the time it
            // returns.
            plugin.getParticleManager().playTeleportParticles(teleporter);
        }
        
        // Teleport via SafeTeleport
        SafeTeleport.teleport(plugin, teleporter, destination.getLocation());
        // Sent and received counts are raised as soon as SafeTeleport.teleport returns, without
        // reading any outcome from it.
        plugin.getStatsManager().incrementTeleportsSent(teleporter);
        plugin.getStatsManager().incrementTeleportsReceived(destination);
        
        // Play teleport particles at destination
        if (plugin.getConfig().getBoolean("settings.enable_particles", true)) {
            plugin.getParticleManager().playTeleportParticles(teleporter);
        }
        
        // Send success message
        String successMsg = plugin.getMessageManager().getMessage("tpa_teleport_success")
                .replace("%player%", destination.getName())
                .replace("{player}", destination.getName());
        teleporter.sendMessage(plugin.colorize(successMsg));
    }
    
    /**
     * Only closes the GUI and messages the viewer; the request is left in place, so the player can
     * still run /tpaccept again or deny it later.
     */
    public void handleCancel() {
        viewer.closeInventory();
        viewer.sendMessage(plugin.colorize("&c✖ &cᴄᴀɴᴄᴇʟʟᴇᴅ"));
    }
    
    public Player getRequester() {
        return requester;
    }
}
