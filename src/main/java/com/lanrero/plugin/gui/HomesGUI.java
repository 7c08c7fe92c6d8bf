/*
 * Builds a 27-slot menu of a player's homes and acts on clicks in it. Each home index has a bed
 * slot taken from HomeManager.HOME_SLOTS, plus a control slot nine higher, directly below it. open
 * draws the menu from HomeManager data and the player's home limit, and handleClick maps a raw
 * slot back to an index. A click on an empty index sets a home there. A shift-right click on a
 * control slot opens HomeDeleteConfirmGUI, and a shift-left click starts a one-shot chat rename.
 * Any other click on a set home teleports, either at once or after a per-second countdown that
 * cancels on movement.
 */
package com.lanrero.plugin.gui;

import com.lanrero.plugin.LanreRo;
import com.lanrero.plugin.managers.HomeManager;
import com.lanrero.plugin.models.HomeLocation;
import com.lanrero.plugin.utils.ActionBarUtil;
import com.lanrero.plugin.utils.FoliaScheduler;
import com.lanrero.plugin.utils.SafeTeleport;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Main homes GUI with set/teleport controls.
 */
public class HomesGUI {

    private final LanreRo plugin;
    private final Player player;

    public HomesGUI(LanreRo plugin, Player player) {
        this.plugin = plugin;
        this.player = player;
    }

    /**
     * Built from config on each call, so a changed title takes effect on the next open.
     */
    public String getTitle() {
        return plugin.colorize(plugin.getConfig().getString("homes.gui_title", "&8Your Homes"));
    }

    public void open() {
        Inventory inventory = Bukkit.createInventory(null, 27, getTitle());
        // fillBackground covers every slot first, then placeHomes overwrites the bed and control
        // slots, so any slot that is not a home position stays filler.
        fillBackground(inventory);
        placeHomes(inventory);
        player.openInventory(inventory);
    }

    private void fillBackground(Inventory inventory) {
        ItemStack filler = new ItemStack(Material.GRAY_STAINED_GLASS_PANE);
        ItemMeta fillerMeta = filler.getItemMeta();
        if (fillerMeta != null) {
            fillerMeta.setDisplayName(" ");
            filler.setItemMeta(fillerMeta);
        }

        for (int slot = 0; slot < inventory.getSize(); slot++) {
            inventory.setItem(slot, filler);
        }
    }

    private void placeHomes(Inventory inventory) {
        HomeManager homeManager = plugin.getHomeManager();
        int maxHomes = homeManager.getMaxHomes(player);

        // Each index i uses HOME_SLOTS[i] for its bed and the slot nine higher, directly below in
        // the next row, for its control item.
        for (int index = 0; index < HomeManager.MAX_GUI_HOMES; index++) {
            int bedSlot = HomeManager.HOME_SLOTS[index];
            int controlSlot = bedSlot + 9;
            HomeLocation home = homeManager.getHome(player.getUniqueId(), index);

            // The limit check comes before the null check, so a home stored at an index beyond the
            // player's current limit still shows as locked rather than set. Example: with maxHomes
            // 2, index 2 is shown as Home #3 Locked.
            if (index >= maxHomes) {
                inventory.setItem(bedSlot, createLockedHomeItem(index + 1));
                inventory.setItem(controlSlot, createLockedControlItem());
                continue;
            }

            if (home == null) {
                inventory.setItem(bedSlot, createEmptyHomeItem());
                inventory.setItem(controlSlot, createUnsetControlItem());
                continue;
            }

            inventory.setItem(bedSlot, createSetHomeItem(index + 1, home));
            inventory.setItem(controlSlot, createSetControlItem(home));
        }
    }

    private ItemStack createEmptyHomeItem() {
        ItemStack item = new ItemStack(Material.GRAY_BED);
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            meta.setDisplayName(plugin.colorize("&7Empty Home Slot"));
            List<String> lore = new ArrayList<>();
            lore.add(plugin.colorize("&8Click to set home"));
            meta.setLore(lore);
            item.setItemMeta(meta);
        }
        return item;
    }

    private ItemStack createSetHomeItem(int homeNumber, HomeLocation home) {
        ItemStack item = new ItemStack(resolveOccupiedBedMaterial());
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            // A null or blank stored name is shown as home plus the 1-based number, for example
            // home2 for index 1.
            String homeName = home.name() != null && !home.name().isBlank()
                    ? home.name()
                    : "home" + homeNumber;
            meta.setDisplayName(plugin.colorize("&a" + homeName));
            List<String> lore = new ArrayList<>();
            lore.add(plugin.colorize("&7Click to teleport"));
            lore.add(plugin.colorize("&8World: &7" + home.world()));
            meta.setLore(lore);
            item.setItemMeta(meta);
        }
        return item;
    }

    private ItemStack createLockedHomeItem(int homeNumber) {
        ItemStack item = new ItemStack(Material.RED_STAINED_GLASS_PANE);
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            meta.setDisplayName(plugin.colorize("&cHome #" + homeNumber + " Locked"));
            meta.setLore(List.of(plugin.colorize("&8Requires higher rank permission")));
            item.setItemMeta(meta);
        }
        return item;
    }

    private ItemStack createLockedControlItem() {
        ItemStack item = new ItemStack(Material.GRAY_DYE);
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            meta.setDisplayName(plugin.colorize("&8Locked"));
            item.setItemMeta(meta);
        }
        return item;
    }

    private ItemStack createSetControlItem(HomeLocation home) {
        ItemStack item = new ItemStack(Material.GREEN_DYE);
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            // Unlike the bed item, the control item falls back to plain home with no number.
            String homeName = home.name() != null && !home.name().isBlank() ? home.name() : "home";
            meta.setDisplayName(plugin.colorize("&a" + homeName));
            meta.setLore(List.of(
                    plugin.colorize("&7Click to teleport"),
                    plugin.colorize("&eShift + Left-Click to rename"),
                    plugin.colorize("&cShift + Right-Click to delete")));
            item.setItemMeta(meta);
        }
        return item;
    }

    private ItemStack createUnsetControlItem() {
        ItemStack item = new ItemStack(Material.GRAY_DYE);
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            meta.setDisplayName(plugin.colorize("&7Not set"));
            meta.setLore(List.of(plugin.colorize("&7Click bed above to set home")));
            item.setItemMeta(meta);
        }
        return item;
    }

    private Material resolveOccupiedBedMaterial() {
        // The configured value is upper-cased and given the _BED suffix, so lime becomes LIME_BED.
        // A value that matches no material, such as lime2, falls back to GREEN_BED.
        String configured = plugin.getConfig().getString("homes.occupied_bed_color", "GREEN").toUpperCase();
        Material configuredMaterial = Material.matchMaterial(configured + "_BED");
        if (configuredMaterial != null) {
            return configuredMaterial;
        }
        return Material.GREEN_BED;
    }

    /**
     * rawSlot is the clicked inventory slot, and shiftClick and rightClick select the control
     * actions. Only a home's bed and control slots act; every other slot is ignored.
     */
    public void handleClick(int rawSlot, boolean shiftClick, boolean rightClick) {
        boolean controlClick = isControlSlot(rawSlot);
        int slotIndex = findHomeIndexByAnySlot(rawSlot);
        
        if (slotIndex < 0) {
            return;
        }
        
        int maxHomes = plugin.getHomeManager().getMaxHomes(player);
        // Locked indices are rejected before any lookup, using the same limit as placeHomes.
        if (slotIndex >= maxHomes) {
            player.sendMessage(plugin.colorize("&cThis home slot is locked."));
            return;
        }

        HomeLocation home = plugin.getHomeManager().getHome(player.getUniqueId(), slotIndex);
        // A click on either the bed or the control slot of an empty index sets the home for that
        // index.
        if (home == null) {
            // Empty slot: set a home here
            plugin.getHomeManager().setHome(player, slotIndex);
            // The new home is saved right away, and open then rebuilds the menu so it shows the
            // new home.
            plugin.getDataManager().savePlayerHomes(player.getUniqueId());
            ActionBarUtil.sendActionBar(player, plugin.colorize("&aHome set in slot #" + (slotIndex + 1)));
            // Refresh GUI to display the newly created home
            open();
            return;
        }

        // On a set home, only the control slot reads the shift and right-click flags; a bed click
        // always teleports.
        if (controlClick) {
            if (shiftClick) {
                // Name passed to the confirm menu for display, using the same numbered fallback as
                // the bed item.
                String homeName = home.name() != null && !home.name().isBlank() ? home.name() : "home" + (slotIndex + 1);
                if (rightClick) {
                    new HomeDeleteConfirmGUI(plugin, player, slotIndex, homeName).open();
                    return;
                }
                // Rename flow via chat prompt
                player.closeInventory();
                // The inventory is closed first so the player can type in chat.
                player.sendMessage(plugin.colorize("&ePlease type the new name for the home in chat. Type &ccancel &eto abort."));
                // The rename prompt uses a one-shot listener per request. It handles only this
                // player's next chat line, cancels that line so it is not broadcast, and
                // unregisters itself before acting on it, or when the player quits.
                Listener renameListener = new Listener() {
                    @EventHandler
                    public void onChat(AsyncPlayerChatEvent evt) {
                        // Chat events from every player reach this listener; lines from anyone
                        // else pass through untouched.
                        if (!evt.getPlayer().getUniqueId().equals(player.getUniqueId())) return;
                        evt.setCancelled(true);
                        String chosen = evt.getMessage();
                        // Unregistering before any other check means exactly one chat line is
                        // consumed, even when that line is cancel.
                        HandlerList.unregisterAll(this);
                        // The cancel word is matched ignoring case.
                        if (chosen.equalsIgnoreCase("cancel")) {
                            player.sendMessage(plugin.colorize("&cRename cancelled."));
                            return;
                        }
                        // Run logic on the player's scheduler, as the teleport countdown does
                        FoliaScheduler.runForPlayerDelayed(plugin, player, () -> {
                            // Runs one tick later on the player's scheduler because the chat event
                            // arrives off the main thread. When renameHome returns false, the
                            // player only gets the failure message and nothing is saved.
                            boolean ok = plugin.getHomeManager().renameHome(player.getUniqueId(), slotIndex, chosen);
                            if (ok) {
                                plugin.getDataManager().savePlayerHomes(player.getUniqueId());
                                // home is the record captured when the prompt opened, so
                                // home.name() here gives the previous name.
                                player.sendMessage(plugin.colorize("&aHome name updated from &f" + home.name() + " &ato &f" + chosen));
                                new HomesGUI(plugin, player).open();
                            } else {
                                player.sendMessage(plugin.colorize("&cFailed to rename home. Ensure name is valid and not duplicate."));
                            }
                        }, 1L);
                    }

                    // A player who leaves without answering abandons the prompt.
                    @EventHandler
                    public void onQuit(PlayerQuitEvent evt) {
                        if (evt.getPlayer().getUniqueId().equals(player.getUniqueId())) {
                            HandlerList.unregisterAll(this);
                        }
                    }
                };
                // A new listener is registered for each rename request and stays registered until
                // that player chats or quits.
                Bukkit.getPluginManager().registerEvents(renameListener, plugin);
                return;
            }

            // Normal control click teleports to the home
            player.closeInventory();
            teleportToHome(home, slotIndex + 1);
            return;
        }

        // A click on a set home's bed teleports whatever modifier keys are held.
        player.closeInventory();
        teleportToHome(home, slotIndex + 1);
    }

    private void teleportToHome(HomeLocation home, int homeNumber) {
        Location destination = home.toBukkitLocation();
        // A null location is reported as the home's world not being loaded, and nothing else
        // happens.
        if (destination == null) {
            player.sendMessage(plugin.colorize("&cHome world is not loaded."));
            return;
        }

        // Negative config values are clamped to zero, which means an immediate teleport.
        int delay = Math.max(0, plugin.getConfig().getInt("homes.teleport_delay_seconds", 5));
        String homeName = home.name() != null && !home.name().isBlank() ? home.name() : "home" + homeNumber;
        Runnable onComplete = () -> {
            ActionBarUtil.sendActionBar(player, plugin.colorize("&aTeleporting..."));
            SafeTeleport.teleport(plugin, player, destination);
            // Notify the player with the home name
            String successMsg = plugin.getMessageManager().getMessage("tpa_teleport_success")
                .replace("%player%", homeName)
                    .replace("{player}", homeName);
            // The success template has its player placeholder, in either the %player% or the
            // {player} form, filled with the home name.
            player.sendMessage(plugin.colorize(successMsg));
            if (plugin.getConfig().getBoolean("homes.enable_sounds", true)) {
                plugin.getSoundManager().playSound(player,
                        plugin.getConfig().getString("sounds.tpa_accept", "ENTITY_ENDERMAN_TELEPORT"));
            }
        };

        Runnable onCancel = () -> {
            // Send cancellation message
            String cancelMsg = plugin.getMessageManager().getMessage("teleport_warmup_cancelled");
            player.sendMessage(plugin.colorize(cancelMsg));
            ActionBarUtil.sendActionBar(player, plugin.colorize("&cCancelled - You moved"));
            if (plugin.getConfig().getBoolean("homes.enable_sounds", true)) {
                plugin.getSoundManager().playWarmupCancelledSound(player);
            }
        };

        // A zero delay or either bypass permission runs onComplete on the spot, which skips both
        // the countdown and the movement check.
        if (delay <= 0 || player.hasPermission("tpa.bypass.warmup") || player.hasPermission("tpa.bypass.countdown")) {
            onComplete.run();
            return;
        }

        startHomeWarmup(delay, onComplete, onCancel);
    }

    private void startHomeWarmup(int delaySeconds, Runnable onComplete, Runnable onCancel) {
        // Snapshot of where the player stood when the warmup began; every tick compares the
        // current position against it.
        Location startLocation = player.getLocation().clone();
        
        // Send warmup start message
        String warmupMsg = plugin.getMessageManager().getMessage("teleport_warmup_start")
            .replace("%seconds%", String.valueOf(delaySeconds));
        player.sendMessage(plugin.colorize(warmupMsg));
        plugin.getSoundManager().playWarmupSound(player);

        // A local class is used rather than a lambda so the countdown can hold a mutable remaining
        // count and reschedule itself through this::run.
        class CountdownTick {
            int remaining = delaySeconds;
            
            void run() {
                // If the player has gone offline, the countdown ends silently without the cancel
                // message.
                if (!player.isOnline()) {
                    return;
                }

                // distanceSquared above 0.01 means the player moved more than 0.1 blocks. Location
                // distance ignores yaw and pitch, so turning the head does not cancel. A world
                // change or a missing world also cancels.
                if (plugin.getConfig().getBoolean("settings.cancel_on_movement", true)) {
                    Location now = player.getLocation();
                    if (now.getWorld() == null || startLocation.getWorld() == null
                            || !startLocation.getWorld().equals(now.getWorld())
                            || startLocation.distanceSquared(now) > 0.01) {
                        onCancel.run();
                        return;
                    }
                }

                // Trace with delaySeconds 3: the ticks at 0, 1 and 2 seconds show 3, 2 and 1, and
                // the tick at 3 seconds finds 0 and teleports.
                if (remaining <= 0) {
                    onComplete.run();
                    return;
                }

                String actionBar = plugin.getConfig().getString("action_bar.teleporting", "&bTeleporting in &f%seconds%s");
                // Guards against a null from config even though a default was supplied.
                if (actionBar == null) {
                    actionBar = "&bTeleporting in &f%seconds%s";
                }
                ActionBarUtil.sendActionBar(player, plugin.colorize(actionBar.replace("%seconds%", String.valueOf(remaining))));
                plugin.getSoundManager().playSound(player, plugin.getConfig().getString("sounds.warmup_tick", "BLOCK_NOTE_BLOCK_HAT"));

                remaining--;
                // 20 ticks is one second at the normal tick rate.
                FoliaScheduler.runForPlayerDelayed(plugin, player, this::run, 20L);
            }
        }
        
        // The first tick runs immediately, so the countdown shows the full number of seconds
        // without an initial wait.
        new CountdownTick().run();
    }
    
    /**
     * Returns the home index whose bed slot or control slot equals rawSlot, or -1 if none does.
     */
    private int findHomeIndexByAnySlot(int rawSlot) {
        for (int i = 0; i < HomeManager.HOME_SLOTS.length; i++) {
            int bedSlot = HomeManager.HOME_SLOTS[i];
            if (bedSlot == rawSlot || (bedSlot + 9) == rawSlot) {
                return i;
            }
        }
        return -1;
    }

    /**
     * True only for the control slots directly below each bed slot.
     */
    private boolean isControlSlot(int rawSlot) {
        for (int i = 0; i < HomeManager.HOME_SLOTS.length; i++) {
            if ((HomeManager.HOME_SLOTS[i] + 9) == rawSlot) {
                return true;
            }
        }
        return false;
    }
}
