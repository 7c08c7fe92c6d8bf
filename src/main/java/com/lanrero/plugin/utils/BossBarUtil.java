package com.lanrero.plugin.utils;

import com.lanrero.plugin.LanreRo;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * Holds at most one countdown bar per player, keyed by UUID; creating a new countdown replaces and
 * hides the old one.
 */
public class BossBarUtil {
    
    private final LanreRo plugin;
    private final Map<UUID, BossBar> activeBossBars;
    
    public BossBarUtil(LanreRo plugin) {
        this.plugin = plugin;
        this.activeBossBars = new HashMap<>();
    }
    
    public void showCountdown(Player player, int seconds) {
        // Remove any existing boss bar for this player
        removeBossBar(player);
        
        try {
            // Create boss bar with countdown
            BossBar bossBar = Bukkit.createBossBar(
                    plugin.colorize("&e&lTeleporting in " + seconds + "s..."),
                    BarColor.YELLOW,
                    BarStyle.SEGMENTED_10
            );
            
            bossBar.addPlayer(player);
            bossBar.setProgress(1.0);
            
            activeBossBars.put(player.getUniqueId(), bossBar);
            
            // Countdown task
            new BukkitRunnable() {
                int remaining = seconds;
                
                @Override
                public void run() {
                    // With seconds at 5 the title shows 5 down to 1 on ticks 0 to 4, and the bar
                    // is removed on the sixth tick.
                    // A bar replaced by a newer countdown ends its task without touching the new bar.
                    if (!player.isOnline() || remaining <= 0 || activeBossBars.get(player.getUniqueId()) != bossBar) {
                        activeBossBars.remove(player.getUniqueId(), bossBar);
                        bossBar.removeAll();
                        cancel();
                        return;
                    }
                    
                    // Dividing by seconds assumes seconds is positive; at zero the first tick
                    // removes the bar before reaching this line.
                    double progress = (double) remaining / seconds;
                    // Bukkit rejects progress outside 0.0 to 1.0, so the value is clamped before
                    // it is set.
                    bossBar.setProgress(Math.max(0.0, Math.min(1.0, progress))); // Clamp between 0 and 1
                    bossBar.setTitle(plugin.colorize("&e&lTeleporting in " + remaining + "s..."));
                    
                    remaining--;
                }
            }.runTaskTimer(plugin, 0L, 20L); // Every second
            
        } catch (Exception e) {
            // Boss bar API not available
            plugin.getLogger().warning("BossBar API not available");
        }
    }
    
    /**
     * Safe to call when no bar exists; the map lookup simply returns null.
     */
    public void removeBossBar(Player player) {
        BossBar bossBar = activeBossBars.remove(player.getUniqueId());
        if (bossBar != null) {
            bossBar.removeAll();
        }
    }
    
    /**
     * Hides every tracked bar and empties the map, so nothing remains on screen once this runs.
     */
    public void cleanup() {
        for (BossBar bossBar : activeBossBars.values()) {
            bossBar.removeAll();
        }
        activeBossBars.clear();
    }
}
