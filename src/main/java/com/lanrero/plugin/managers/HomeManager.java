/*
 * Keeps each player's homes in memory as a map from player UUID to a map from slot index to
 * HomeLocation, with slot indexes running from 0 to MAX_GUI_HOMES - 1. Homes are added by slot
 * through setHome or by name through setHomeByName, and can be renamed or deleted. Names pass
 * through normalizeHomeName and are matched case-insensitively. getMaxHomes reads the plugin
 * config and the player's permissions to cap how many named homes a player may hold. loadHomes
 * replaces all state, and getAllHomes exposes it.
 */
package com.lanrero.plugin.managers;

import com.lanrero.plugin.LanreRo;
import com.lanrero.plugin.models.HomeLocation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Location;
import org.bukkit.entity.Player;

public class HomeManager {
    /**
     * Only this array's length matters here, because it sets MAX_GUI_HOMES and so the valid slot
     * range.
     */
    public static final int[] HOME_SLOTS = {11, 12, 13, 14, 15};
    public static final int MAX_GUI_HOMES = HOME_SLOTS.length;

    private final LanreRo plugin;
    /**
     * setHome and setHomeByName create concurrent inner maps. loadHomes stores the caller's inner
     * maps by reference, so later edits act on those same maps.
     */
    private final Map<UUID, Map<Integer, HomeLocation>> homesByPlayer;

    public HomeManager(LanreRo plugin) {
        this.plugin = plugin;
        this.homesByPlayer = new ConcurrentHashMap<>();
    }

    /**
     * Clears existing state first, so a null argument leaves no homes at all.
     */
    public void loadHomes(Map<UUID, Map<Integer, HomeLocation>> loadedHomes) {
        homesByPlayer.clear();
        if (loadedHomes != null) {
            homesByPlayer.putAll(loadedHomes);
        }
    }

    /**
     * The copy covers only the outer map. The per-player inner maps are still the live ones.
     */
    public Map<UUID, Map<Integer, HomeLocation>> getAllHomes() {
        return new ConcurrentHashMap<>(homesByPlayer);
    }

    /**
     * Returns the live inner map, or an immutable empty map when the player has no homes.
     */
    public Map<Integer, HomeLocation> getHomes(UUID playerId) {
        return homesByPlayer.getOrDefault(playerId, Collections.emptyMap());
    }

    public HomeLocation getHome(UUID playerId, int slotIndex) {
        return getHomes(playerId).get(slotIndex);
    }

    public boolean hasHome(UUID playerId, int slotIndex) {
        return getHome(playerId, slotIndex) != null;
    }

    public void setHome(Player player, int slotIndex) {
        // The default name is one-based, so slot 0 gets "home1". It is not normalized.
        setHome(player, slotIndex, "home" + (slotIndex + 1));
    }

    public void setHome(Player player, int slotIndex, String homeName) {
        // Out-of-range slots are ignored silently. getMaxHomes is not consulted here.
        if (player == null || slotIndex < 0 || slotIndex >= MAX_GUI_HOMES) {
            return;
        }

        Map<Integer, HomeLocation> homes = homesByPlayer.computeIfAbsent(player.getUniqueId(), k -> new ConcurrentHashMap<>());
        homes.put(slotIndex, HomeLocation.fromLocation(homeName, player.getLocation()));
    }

    public boolean setHomeByName(Player player, String rawName) {
        if (player == null || rawName == null) {
            return false;
        }

        String name = normalizeHomeName(rawName);
        if (name.isEmpty()) {
            return false;
        }

        Map<Integer, HomeLocation> homes = homesByPlayer.computeIfAbsent(player.getUniqueId(), k -> new ConcurrentHashMap<>());
        // Reusing an existing name overwrites that slot in place, even when the player is already
        // at their limit.
        Integer existingSlot = findSlotByName(homes, name);
        if (existingSlot != null) {
            homes.put(existingSlot, HomeLocation.fromLocation(name, player.getLocation()));
            return true;
        }

        if (homes.size() >= getMaxHomes(player)) {
            return false;
        }

        // Takes the lowest free slot. For example, with homes in slots 0 and 2 and a limit of 3,
        // the new home goes into slot 1.
        for (int slot = 0; slot < MAX_GUI_HOMES; slot++) {
            if (!homes.containsKey(slot)) {
                homes.put(slot, HomeLocation.fromLocation(name, player.getLocation()));
                return true;
            }
        }

        return false;
    }

    public boolean deleteHome(UUID playerId, int slotIndex) {
        Map<Integer, HomeLocation> homes = homesByPlayer.get(playerId);
        if (homes == null) {
            return false;
        }

        HomeLocation removed = homes.remove(slotIndex);
        // Dropping the empty inner map keeps getAllHomes free of empty entries. computeIfAbsent
        // creates a new one later when needed.
        if (homes.isEmpty()) {
            homesByPlayer.remove(playerId);
        }
        return removed != null;
    }

    public int getMaxHomes(Player player) {
        int configuredDefault = plugin.getConfig().getInt("homes.default_max_homes", 5);
        // The default is clamped to between 1 and MAX_GUI_HOMES, so a config value of 10 gives 5
        // and a value of 0 gives 1.
        int maxHomes = Math.max(1, Math.min(MAX_GUI_HOMES, configuredDefault));

        // The highest granted limit permission takes precedence over the configured default
        for (int i = MAX_GUI_HOMES; i >= 1; i--) {
            if (player.hasPermission("tpa.homes.limit." + i)) {
                return i;
            }
        }
        
        return maxHomes;
    }

    /**
     * Returns the first match in the map's iteration order, or null when no home has that name.
     */
    private Integer findSlotByName(Map<Integer, HomeLocation> homes, String name) {
        for (Map.Entry<Integer, HomeLocation> entry : homes.entrySet()) {
            HomeLocation home = entry.getValue();
            if (home != null && home.name() != null && home.name().equalsIgnoreCase(name)) {
                return entry.getKey();
            }
        }
        return null;
    }

    private String normalizeHomeName(String rawName) {
        // Truncation happens before filtering, so the result can be shorter than 16 characters.
        // For example, "  My Home!! " becomes "myhome".
        String name = rawName.trim().toLowerCase(Locale.ROOT);
        if (name.length() > 16) {
            name = name.substring(0, 16);
        }
        return name.replaceAll("[^a-z0-9_-]", "");
    }

    public List<Integer> getUnlockedSlots(Player player) {
        int maxHomes = getMaxHomes(player);
        List<Integer> slotIndexes = new ArrayList<>(maxHomes);
        // Lists slot indexes from 0 up to the limit, whether or not each slot is filled.
        for (int i = 0; i < maxHomes; i++) {
            slotIndexes.add(i);
        }
        return slotIndexes;
    }

    public boolean renameHome(UUID playerId, int slotIndex, String rawName) {
        if (playerId == null || rawName == null) {
            return false;
        }
        Map<Integer, HomeLocation> homes = homesByPlayer.get(playerId);
        if (homes == null) {
            return false;
        }
        HomeLocation existing = homes.get(slotIndex);
        if (existing == null) {
            return false;
        }

        String name = normalizeHomeName(rawName);
        if (name.isEmpty()) {
            return false;
        }
        // A name another of the player's homes holds is refused, so names stay unique.
        Integer sameNameSlot = findSlotByName(homes, name);
        // Renaming a home to its own current name is allowed.
        if (sameNameSlot != null && sameNameSlot != slotIndex) {
            return false;
        }

        Location loc = existing.toBukkitLocation();
        // When the stored home yields no Location, the rename fails and the home stays unchanged.
        if (loc == null) {
            return false;
        }
        HomeLocation updated = HomeLocation.fromLocation(name, loc);
        homes.put(slotIndex, updated);
        return true;
    }
}
