/*
 * Builds a 27-slot chest menu that lets a player answer another player's pending teleport request,
 * then carries out the answer. The constructor asks the request manager for the viewer's request
 * to pick the title and accept-button text, places the info, accept and deny items, and pads every
 * other slot with gray panes. handleAccept and handleDeny are the two public answers: handleDeny
 * always removes the viewer's request, and handleAccept removes it before any teleport starts.
 * handleAccept picks who moves by whether the request is a here-request, then teleports at once or
 * after a warmup, ending in executeTeleport, which moves the player, counts stats and saves both
 * players' data on an async task.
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

/**
 * Each instance is bound to one viewer and requester pair fixed at construction, and the items are
 * built once, so a request that changes after the menu opens is not reflected in its buttons.
 */
public class AcceptDenyGUI {

    private final LanreRo plugin;
    private final Player viewer;
    private final Player requester;
    private final Inventory inventory;

    public AcceptDenyGUI(LanreRo plugin, Player viewer, Player requester) {
        this.plugin = plugin;
        this.viewer = viewer;
        this.requester = requester;

        // Get request to determine title
        TPARequest request = plugin.getRequestManager().getRequest(viewer);
        // A viewer with no pending request gets a null here, which is treated as a normal TPA, so
        // the title falls back to the plain accept text.
        boolean isHereRequest = request != null && request.isHereRequest();

        String title = isHereRequest
                ? plugin.colorize("§0ᴛᴘᴀʜᴇʀᴇ - ᴀᴄᴄᴇᴘᴛ?")
                : plugin.colorize("§0ᴛᴘᴀ - ᴀᴄᴄᴇᴘᴛ?");
        // No holder and 27 slots, three rows of nine: slot 13 is the centre of the middle row,
        // with 11 and 15 two slots to its left and right.
        this.inventory = Bukkit.createInventory(null, 27, title);

        populate();
    }

    private void populate() {
        // Requester info (center)
        inventory.setItem(13, createInfoItem());

        // Accept button (left)
        inventory.setItem(11, createAcceptButton());

        // Deny button (right)
        inventory.setItem(15, createDenyButton());

        // Filler items
        ItemStack filler = new ItemStack(Material.GRAY_STAINED_GLASS_PANE);
        ItemMeta fillerMeta = filler.getItemMeta();
        fillerMeta.setDisplayName(" ");
        filler.setItemMeta(fillerMeta);

        // Runs after the three buttons are placed, so the null check leaves slots 11, 13 and 15
        // alone and fills the other 24.
        for (int i = 0; i < 27; i++) {
            if (inventory.getItem(i) == null) {
                inventory.setItem(i, filler);
            }
        }
    }

    private ItemStack createInfoItem() {
        ItemStack item = new ItemStack(Material.PAPER);
        ItemMeta meta = item.getItemMeta();

        // Support both %player% and {player}
        String name = plugin.getConfig().getString("gui.requester-info-name", "&e{player} &7wants to teleport")
                .replace("{player}", requester.getName())
                .replace("%player%", requester.getName());
        // The name template comes from config with a built-in default, and both placeholder styles
        // were already replaced with the requester's name.
        meta.setDisplayName(plugin.colorize(name));

        List<String> lore = new ArrayList<>();
        // Bukkit returns an empty list for a missing key, so the info item then simply has no lore
        // lines.
        List<String> configLore = plugin.getConfig().getStringList("gui.requester-info-lore");
        for (String line : configLore) {
            lore.add(plugin.colorize(line));
        }
        meta.setLore(lore);

        item.setItemMeta(meta);
        return item;
    }

    private ItemStack createAcceptButton() {
        ItemStack item = new ItemStack(Material.GREEN_STAINED_GLASS_PANE);
        ItemMeta meta = item.getItemMeta();

        // Check if it's a TPAHere request
        TPARequest request = plugin.getRequestManager().getRequest(viewer);
        // The request is looked up again instead of reusing the constructor's result; a null
        // result again means a normal TPA.
        boolean isHereRequest = request != null && request.isHereRequest();

        // Both branches use the same display name; only the lore differs, naming who moves: for a
        // here-request the viewer, otherwise the requester.
        if (isHereRequest) {
            // TPAHere - viewer teleports to the requester
            meta.setDisplayName(plugin.colorize("&a✔ ACCEPT"));
            List<String> lore = new ArrayList<>();
            lore.add("");
            lore.add(plugin.colorize("&8You will &ateleport"));
            lore.add(plugin.colorize("&8to &f" + requester.getName()));
            meta.setLore(lore);
        } else {
            // Normal TPA - requester teleports to the viewer
            meta.setDisplayName(plugin.colorize("&a✔ ACCEPT"));
            List<String> lore = new ArrayList<>();
            lore.add("");
            lore.add(plugin.colorize("&f" + requester.getName()));
            lore.add(plugin.colorize("&8will &ateleport &8to you"));
            meta.setLore(lore);
        }

        item.setItemMeta(meta);
        return item;
    }

    private ItemStack createDenyButton() {
        ItemStack item = new ItemStack(Material.RED_STAINED_GLASS_PANE);
        ItemMeta meta = item.getItemMeta();

        String name = plugin.getConfig().getString("gui.deny-button-name", "&cDENY");
        meta.setDisplayName(plugin.colorize(name));

        List<String> lore = new ArrayList<>();
        List<String> configLore = plugin.getConfig().getStringList("gui.deny-button-lore");
        for (String line : configLore) {
            lore.add(plugin.colorize(line));
        }
        meta.setLore(lore);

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
     * The menu is closed first in every path, so each early return below leaves the viewer with no
     * inventory open.
     */
    public void handleAccept() {
        viewer.closeInventory();

        // An absent or offline requester drops the request and stops, so the viewer is never sent
        // toward, or waiting on, a player who is gone.
        if (requester == null || !requester.isOnline()) {
            String msg = plugin.getMessageManager().getMessage("player_not_online");
            viewer.sendMessage(plugin.colorize(msg));
            plugin.getRequestManager().removeRequest(viewer);
            return;
        }

        // Get the request to determine if it's a TPA or TPAHere
        TPARequest request = plugin.getRequestManager().getRequest(viewer);

        // When the request manager holds no request for the viewer, only an error is shown; there
        // is nothing to remove.
        if (request == null) {
            viewer.sendMessage(plugin.colorize("&cNo active request found!"));
            return;
        }

        // Check if it's a "TPA Here" request
        boolean isHereRequest = request.isHereRequest();

        plugin.getLogger().info(String.format(
                "DEBUG: Accept - isHereRequest=%s, requester=%s, viewer=%s",
                isHereRequest, requester.getName(), viewer.getName()));

        // The request is dropped before the warmup or teleport begins, so a cancelled warmup does
        // not leave the request open to accept again.
        plugin.getRequestManager().removeRequest(viewer);

        String acceptMsg = plugin.getMessageManager().getMessage("tpa_accept_success")
                .replace("%player%", requester.getName())
                .replace("{player}", requester.getName());
        // The viewer is told the requester's name, while the requester's message below is filled
        // with the viewer's name.
        viewer.sendMessage(plugin.colorize(acceptMsg));

        String teleportMsg = plugin.getMessageManager().getMessage("tpa_accept_teleport")
                .replace("%player%", viewer.getName())
                .replace("{player}", viewer.getName());
        requester.sendMessage(plugin.colorize(teleportMsg));
        
        // Play accept sounds and effects
        plugin.getSoundManager().playAcceptSound(viewer);
        plugin.getSoundManager().playAcceptSound(requester);
        
        // Play particles
        plugin.getParticleManager().playAcceptParticles(viewer);
        plugin.getParticleManager().playAcceptParticles(requester);

        // Track stats
        plugin.getStatsManager().incrementRequestsAccepted(viewer);

        // Determine who should teleport to whom
        Player teleporter; // Who gets teleported
        Player destination; // Where they go

        // Example: if A sends B a here-request and B accepts, B is the viewer and teleports to A;
        // for a plain request from A, A teleports to B.
        if (isHereRequest) {
            // TPAHere: Accepter teleports TO requester
            teleporter = viewer;
            destination = requester;
            plugin.getLogger().info(String.format(
                    "DEBUG: TPAHere - %s teleports to %s",
                    teleporter.getName(), destination.getName()));
        } else {
            // TPA: Requester teleports TO accepter
            teleporter = requester;
            destination = viewer;
            plugin.getLogger().info(String.format(
                    "DEBUG: TPA - %s teleports to %s",
                    teleporter.getName(), destination.getName()));
        }

        // Check if warmup is enabled
        int warmupDelay = plugin.getConfig().getInt("settings.teleport_warmup_delay", 3);
        // The warmup is skipped when the delay is zero or negative, or when the player who will
        // move holds the bypass permission; the viewer's permission plays no part. With the key
        // missing the delay is 3 seconds.
        boolean warmupEnabled = warmupDelay > 0
                && !teleporter.hasPermission("lanrero.bypass.warmup");

        if (warmupEnabled) {
            // Send warmup start message
            String warmupMsg = plugin.getMessageManager().getMessage("teleport_warmup_start")
                    .replace("%seconds%", String.valueOf(warmupDelay));
            // The placeholder gets the raw delay in seconds, e.g. 3 for the default.
            teleporter.sendMessage(plugin.colorize(warmupMsg));
            
            // Warmup sound
            plugin.getSoundManager().playWarmupSound(teleporter);

            // Start warmup
            plugin.getWarmupManager().startWarmup(
                    teleporter,
                    warmupDelay,
                    () -> {
                        // A destination who left during the warmup is not followed to where they
                        // stood.
                        if (!destination.isOnline()) {
                            // The offline notice goes to both chat and the action bar, and the
                            // callback returns before any teleport, stats or save.
                            String offlineMsg = plugin.colorize(plugin.getMessageManager().getMessage("player_not_online"));
                            teleporter.sendMessage(offlineMsg);
                            ActionBarUtil.sendActionBar(teleporter, offlineMsg);
                            return;
                        }
                        // On complete - teleport with action bar
                        ActionBarUtil.sendActionBar(teleporter, plugin.colorize("&aTeleporting..."));
                        // Only this completion path reaches executeTeleport, so a cancelled warmup
                        // counts no teleport stats and saves nothing.
                        executeTeleport(teleporter, destination);
                    },
                    () -> {
                        // On cancel
                        String cancelMsg = plugin.getMessageManager().getMessage("teleport_warmup_cancelled");
                        // The action-bar text always blames movement, whatever reason the warmup
                        // manager had for calling this cancel callback.
                        teleporter.sendMessage(plugin.colorize(cancelMsg));
                        ActionBarUtil.sendActionBar(teleporter, plugin.colorize("&cCancelled - You moved"));
                        plugin.getSoundManager().playWarmupCancelledSound(teleporter);
                        plugin.getParticleManager().playCancelParticles(teleporter);
                    });
        } else {
            // Instant teleport with action bar
            executeTeleport(teleporter, destination);
        }
    }
    
    /**
     * Shared by the instant path and the warmup completion path. Particles at the source are
     * played before the move and those on the destination after it, both gated by the
     * enable_particles setting, which defaults to true.
     */
    private void executeTeleport(Player teleporter, Player destination) {
        // Show teleporting action bar
        ActionBarUtil.sendActionBar(teleporter, plugin.colorize("&aTeleporting to &f" + destination.getName()));

        // Play teleport particles at source
        if (plugin.getConfig().getBoolean("settings.enable_particles", true)) {
            // Played before the teleport so the effect appears where the player is leaving from.
            plugin.getParticleManager().playTeleportParticles(teleporter);
        }

        // Perform teleportation
        SafeTeleport.teleport(plugin, teleporter, destination.getLocation());

        // Play particles at destination
        if (plugin.getConfig().getBoolean("settings.enable_particles", true)) {
            // Played on the destination player, which after the move is also where the teleporter
            // stands.
            plugin.getParticleManager().playTeleportParticles(destination);
        }

        // Show success action bar
        ActionBarUtil.sendActionBar(teleporter, plugin.colorize("&aTeleported!"));
        // Both players get action-bar feedback, so the destination learns who arrived even though
        // nothing was sent to them in chat on this path.
        ActionBarUtil.sendActionBar(destination, plugin.colorize("&f" + teleporter.getName() + " &7teleported to you"));

        // Track stats
        plugin.getStatsManager().incrementTeleportsSent(teleporter);
        // Counters change on the calling thread; only the disk save below is moved off it.
        plugin.getStatsManager().incrementTeleportsReceived(destination);

        // Save stats data asynchronously
        Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> {
            // Both saves share one try, so if the first throws, the second player's data is not
            // saved on this run; the error is only logged and never rethrown.
            try {
                plugin.getDataManager().savePlayerData(teleporter.getUniqueId());
                plugin.getDataManager().savePlayerData(destination.getUniqueId());
            } catch (Exception e) {
                plugin.getLogger().warning("Failed to save player data: " + e.getMessage());
            }
        });
    }

    /**
     * Unlike handleAccept, the request is removed before the requester is checked, so it is
     * cleared even when the requester is gone.
     */
    public void handleDeny() {
        viewer.closeInventory();
        plugin.getRequestManager().removeRequest(viewer);

        // A null requester stops after the removal, with no sounds, particles or stats for the
        // viewer.
        if (requester == null) {
            viewer.sendMessage(plugin.colorize("&cCouldn't find the requester!"));
            return;
        }

        String denyMsg = plugin.getMessageManager().getMessage("tpa_deny_success")
                .replace("%player%", requester.getName())
                .replace("{player}", requester.getName());
        viewer.sendMessage(plugin.colorize(denyMsg));

        // The requester may be offline; the viewer still gets the deny confirmation, but the
        // requester gets no message.
        if (requester.isOnline()) {
            String deniedMsg = plugin.getMessageManager().getMessage("tpa_denied")
                    .replace("%player%", viewer.getName())
                    .replace("{player}", viewer.getName());
            requester.sendMessage(plugin.colorize(deniedMsg));
        }
        
        // Play deny sounds and effects
        plugin.getSoundManager().playDenySound(viewer);
        // Viewer effects always play; the requester's matching effects below depend on being
        // online.
        plugin.getParticleManager().playDenyParticles(viewer);
        
        // Show deny messages on action bar
        ActionBarUtil.sendActionBar(viewer, plugin.colorize("&cRequest denied"));
        
        // The same online check as above, so an offline requester is skipped for sound, particles
        // and action bar together.
        if (requester.isOnline()) {
            plugin.getSoundManager().playDenySound(requester);
            plugin.getParticleManager().playDenyParticles(requester);
            ActionBarUtil.sendActionBar(requester, plugin.colorize("&cRequest was denied"));
        }

        // Track stats
        plugin.getStatsManager().incrementRequestsDenied(viewer);
    }

    /**
     * Returns the requester fixed at construction, which may be null or offline.
     */
    public Player getRequester() {
        return requester;
    }
}
