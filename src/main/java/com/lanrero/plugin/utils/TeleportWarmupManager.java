/*
 * Delays a teleport behind a per-second countdown, running onComplete at the end, or onCancel when
 * movement cancels it with notify set. startWarmup stores the player's start location and
 * schedules a WarmupTask every 20 ticks. Both maps are keyed by player UUID and their entries are
 * removed together on completion, cancellation or logout. checkMovement compares the current
 * position with the stored start and cancels on real movement. Players with a bypass permission,
 * or with a delay of zero or less, get onComplete run at once, inside the call, with no message,
 * sound or map entry.
 */
package com.lanrero.plugin.utils;

import com.lanrero.plugin.LanreRo;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;

public class TeleportWarmupManager {
    private final LanreRo plugin;
    /**
     * Each player holds at most one warm-up, because startWarmup cancels any earlier one before
     * storing the new one.
     */
    private final Map<UUID, WarmupTask> activeWarmups;
    private final Map<UUID, Location> startLocations;

    public TeleportWarmupManager(LanreRo plugin) {
        this.plugin = plugin;
        this.activeWarmups = new ConcurrentHashMap<>();
        this.startLocations = new ConcurrentHashMap<>();
    }

    public void startWarmup(Player player, int delaySeconds, Runnable onComplete, Runnable onCancel) {
        if (player.hasPermission("lanrero.bypass.warmup") || player.hasPermission("lanrero.bypass.countdown")) {
            onComplete.run();
            return;
        }

        if (delaySeconds <= 0) {
            onComplete.run();
            return;
        }

        // The earlier warm-up is cancelled without notify, so its onCancel never runs when a new
        // warm-up replaces it.
        cancelWarmup(player, false);

        // Cloning keeps the stored start independent of the Location object that was returned.
        startLocations.put(player.getUniqueId(), player.getLocation().clone());

        String msg = plugin.getMessageManager().getMessage("teleport_warmup_start")
            .replace("%seconds%", String.valueOf(delaySeconds));
        player.sendMessage(plugin.colorize(msg));
        
        // Play warmup start sound
        plugin.getSoundManager().playWarmupSound(player);

        WarmupTask task = new WarmupTask(player, delaySeconds, onComplete, onCancel);

        // The task is stored before it is scheduled. With a delay of 0, its first run comes on a
        // later server tick, so hasWarmup is already true when startWarmup returns.
        activeWarmups.put(player.getUniqueId(), task);
        // For example, with a delay of 3 the action bar shows 3, 2 and 1 on runs at 0, 20 and 40
        // ticks. The run at 60 ticks sees 0 and completes, about three seconds after the start.
        task.runTaskTimer(plugin, 0L, 20L);
    }

    public void cancelWarmup(Player player, boolean notify) {
        UUID id = player.getUniqueId();
        // remove hands the task out only once, so a second cancel for the same player finds null,
        // and onCancel runs at most once.
        WarmupTask task = activeWarmups.remove(id);
        startLocations.remove(id);
        if (task != null) {
            try { 
                // cancel throws IllegalStateException if the task was never scheduled, which is
                // swallowed here.
                task.cancel(); 
            } catch (IllegalStateException ignored) {}
            if (notify) {
                // onCancel runs after both entries are gone, so it sees hasWarmup false and may
                // start a fresh warm-up.
                task.onCancel.run();
            }
        }
    }

    public boolean hasWarmup(Player player) {
        return activeWarmups.containsKey(player.getUniqueId());
    }

    public void checkMovement(Player player) {
        if (!player.isOnline()) return;
        if (player.hasPermission("lanrero.bypass.movement")) return;
        
        UUID playerId = player.getUniqueId();
        if (!activeWarmups.containsKey(playerId)) return;

        Location startLocation = startLocations.get(playerId);
        if (startLocation == null) return;

        Location currentLocation = player.getLocation();
        if (currentLocation == null) return;

        World currentWorld = currentLocation.getWorld();
        if (currentWorld == null) return;

        // Only cancel if player actually moved (not just looked around)
        World startWorld = startLocation.getWorld();

        // Cancel if the start world is gone, the player changed worlds or moved a significant distance
        if (startWorld == null || !startWorld.equals(currentWorld) || 
            startLocation.distanceSquared(currentLocation) > 0.01) {
            cancelWarmup(player, true);
        }
    }

    private class WarmupTask extends BukkitRunnable {
        private final Player player;
        private final Runnable onComplete;
        private final Runnable onCancel;
        private int remainingSeconds;

        public WarmupTask(Player player, int seconds, Runnable onComplete, Runnable onCancel) {
            this.player = player;
            this.remainingSeconds = seconds;
            this.onComplete = onComplete;
            this.onCancel = onCancel;
        }

        @Override
        public void run() {
            // On logout, both entries are cleared and neither callback runs.
            if (!player.isOnline()) {
                activeWarmups.remove(player.getUniqueId());
                startLocations.remove(player.getUniqueId());
                cancel();
                return;
            }

            // The entries are removed and the task cancelled before onComplete runs, so onComplete
            // can start a new warm-up for the same player without it being undone.
            if (remainingSeconds <= 0) {
                activeWarmups.remove(player.getUniqueId());
                startLocations.remove(player.getUniqueId());
                cancel();
                
                // Show completion message
                String finalMsg = plugin.getConfig().getString("action_bar.teleport_complete", "&a&l✔ &aTeleported successfully!");
                ActionBarUtil.sendActionBar(player, plugin.colorize(finalMsg));
                
                onComplete.run();
                return;
            }

            String actionBarMsg = plugin.getConfig().getString("action_bar.teleporting", "&bTeleporting in &f%seconds%s")
                .replace("%seconds%", String.valueOf(remainingSeconds));
            ActionBarUtil.sendActionBar(player, plugin.colorize(actionBarMsg));
            
            // Play countdown tick sound
            plugin.getSoundManager().playSound(player, plugin.getConfig().getString("sounds.warmup_tick", "BLOCK_NOTE_BLOCK_HAT"));

            remainingSeconds--;
        }
    }
}
