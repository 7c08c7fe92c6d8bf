/*
 * Counts teleport and request events per player in memory and formats them for display. Each
 * player's counters live in a PlayerStats object created on first access, so any increment or
 * getStats call adds an entry. The counters are AtomicIntegers held in a concurrent map;
 * getAllStats and loadStats move the whole map out for saving and back in for loading.
 */
package com.lanrero.plugin.managers;

import com.lanrero.plugin.LanreRo;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.bukkit.entity.Player;

public class StatsManager {

    private final LanreRo plugin;
    private final Map<UUID, PlayerStats> playerStats;

    public StatsManager(LanreRo plugin) {
        this.plugin = plugin;
        this.playerStats = new ConcurrentHashMap<>();
    }

    /**
     * Creates and stores an all-zero record the first time a player is looked up; computeIfAbsent
     * creates it only once per UUID, even when calls run concurrently.
     */
    public PlayerStats getStats(Player player) {
        return playerStats.computeIfAbsent(player.getUniqueId(), k -> new PlayerStats());
    }

    public void incrementTeleportsSent(Player player) {
        getStats(player).teleportsSent.incrementAndGet();
    }

    public void incrementTeleportsReceived(Player player) {
        getStats(player).teleportsReceived.incrementAndGet();
    }

    public void incrementRequestsSent(Player player) {
        getStats(player).requestsSent.incrementAndGet();
    }

    public void incrementRequestsReceived(Player player) {
        getStats(player).requestsReceived.incrementAndGet();
    }

    public void incrementRequestsAccepted(Player player) {
        getStats(player).requestsAccepted.incrementAndGet();
    }

    public void incrementRequestsDenied(Player player) {
        getStats(player).requestsDenied.incrementAndGet();
    }

    /**
     * Copies the map but not the records, so the returned PlayerStats objects keep counting as new
     * increments arrive.
     */
    public Map<UUID, PlayerStats> getAllStats() {
        return new ConcurrentHashMap<>(playerStats);
    }

    /**
     * Replaces every record with the given ones, which are stored as they are.
     */
    public void loadStats(Map<UUID, PlayerStats> stats) {
        playerStats.clear();
        playerStats.putAll(stats);
    }

    /**
     * The counters are public and final: callers read or change them directly through the
     * AtomicInteger methods.
     */
    public static class PlayerStats {
        public final AtomicInteger teleportsSent = new AtomicInteger(0);
        public final AtomicInteger teleportsReceived = new AtomicInteger(0);
        public final AtomicInteger requestsSent = new AtomicInteger(0);
        public final AtomicInteger requestsReceived = new AtomicInteger(0);
        public final AtomicInteger requestsAccepted = new AtomicInteger(0);
        public final AtomicInteger requestsDenied = new AtomicInteger(0);

        /**
         * Builds a multi-line string with & colour codes and newline separators; the codes are not
         * translated here.
         */
        public String getFormattedStats(String playerName) {
            return String.format(
                    "&e&l» &e%s's TPA Stats:\n" +
                    "&7Teleports Sent: &a%d\n" +
                    "&7Teleports Received: &a%d\n" +
                    "&7Requests Sent: &e%d\n" +
                    "&7Requests Received: &e%d\n" +
                    "&7Accepted: &a%d\n" +
                    "&7Denied: &c%d",
                    playerName,
                    teleportsSent.get(),
                    teleportsReceived.get(),
                    requestsSent.get(),
                    requestsReceived.get(),
                    requestsAccepted.get(),
                    requestsDenied.get()
            );
        }
    }
}
