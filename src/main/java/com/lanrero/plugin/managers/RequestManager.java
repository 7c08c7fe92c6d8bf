/*
 * Keeps the in-memory state for player-to-player teleport requests: at most one pending request
 * per target, per-requester cooldowns, opt-out toggles for normal and here requests, per-player
 * block lists, sound and animation preferences and back locations. Requests are stored under the
 * target's UUID, so a new request to a target replaces any older one, whoever sent it. Creating a
 * request also starts the requester's cooldown. A repeating task started by startCleanupTask
 * expires old requests and notifies both sides. Every store is a concurrent map or set; the get
 * and load methods copy state out for saving and back in, and cleanup cancels the task and empties
 * most stores.
 */
package com.lanrero.plugin.managers;

import com.lanrero.plugin.LanreRo;
import com.lanrero.plugin.models.TPARequest;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;

public class RequestManager {

    private final LanreRo plugin;
    /**
     * Keyed by the target's UUID, not the requester's, so each target holds at most one pending
     * request.
     */
    private final Map<UUID, TPARequest> activeRequests;
    /**
     * Holds each player's absolute cooldown end time in epoch milliseconds; isOnCooldown drops an
     * entry lazily once that time has passed.
     */
    private final Map<UUID, Long> cooldowns;
    /**
     * Presence means the player has opted out of normal requests; absence, the default, means they
     * accept them.
     */
    private final Set<UUID> playersNotAccepting;
    /**
     * A separate opt-out set for here requests; getToggledPlayers and loadToggles do not include
     * it.
     */
    private final Set<UUID> playersNotAcceptingHere;
    private final Map<UUID, Set<UUID>> blockedPlayers; // Player UUID -> Set of blocked player UUIDs
    private final Map<UUID, Boolean> soundsPreferences; // Player UUID -> Sounds enabled/disabled
    private final Map<UUID, Boolean> animationsPreferences; // Player UUID -> Animations enabled/disabled
    private final Map<UUID, Location> backLocations; // Player UUID -> Where they last teleported from

    /**
     * Stays null until startCleanupTask runs, which is why cleanup checks it before cancelling.
     */
    private BukkitRunnable cleanupTask;

    public RequestManager(LanreRo plugin) {
        this.plugin = plugin;
        this.activeRequests = new ConcurrentHashMap<>();
        this.cooldowns = new ConcurrentHashMap<>();
        this.playersNotAccepting = ConcurrentHashMap.newKeySet();
        this.playersNotAcceptingHere = ConcurrentHashMap.newKeySet();
        this.blockedPlayers = new ConcurrentHashMap<>();
        this.soundsPreferences = new ConcurrentHashMap<>();
        this.animationsPreferences = new ConcurrentHashMap<>();
        this.backLocations = new ConcurrentHashMap<>();
    }

    /**
     * Does nothing when either player is null or offline, and then no cooldown is set either.
     * Otherwise the new request overwrites any request pending for the same target.
     */
    public void createRequest(Player requester, Player target) {
        if (requester == null || target == null || !requester.isOnline() || !target.isOnline()) {
            return;
        }

        TPARequest request = new TPARequest(requester.getUniqueId(), target.getUniqueId(), false);
        activeRequests.put(target.getUniqueId(), request);
        plugin.getLogger().info(String.format("DEBUG: RequestManager.createRequest - Created TPA request (isHereRequest=false) from %s to %s", 
            requester.getName(), target.getName()));
        setCooldown(requester);
    }

    /**
     * Works like createRequest but builds the request with the here flag set to true; it shares
     * the same one-per-target slot, so it replaces a normal request to that target too.
     */
    public void createHereRequest(Player requester, Player target) {
        if (requester == null || target == null || !requester.isOnline() || !target.isOnline()) {
            return;
        }

        TPARequest request = new TPARequest(requester.getUniqueId(), target.getUniqueId(), true);
        activeRequests.put(target.getUniqueId(), request);
        plugin.getLogger().info(String.format("DEBUG: RequestManager.createHereRequest - Created TPAHere request (isHereRequest=true) from %s to %s", 
            requester.getName(), target.getName()));
        setCooldown(requester);
    }

    public TPARequest getRequest(Player target) {
        return target != null ? activeRequests.get(target.getUniqueId()) : null;
    }

    public void removeRequest(Player target) {
        if (target != null) {
            activeRequests.remove(target.getUniqueId());
        }
    }

    public boolean hasActiveRequest(Player target) {
        return target != null && activeRequests.containsKey(target.getUniqueId());
    }

    /**
     * True only when the target's single pending request came from this requester; a request that
     * a later one replaced no longer counts.
     */
    public boolean hasSentRequestTo(Player requester, Player target) {
        if (requester == null || target == null) {
            return false;
        }

        TPARequest request = activeRequests.get(target.getUniqueId());

        return request != null && request.getRequester().equals(requester.getUniqueId());
    }

    /**
     * Scans all pending requests and removes the first one from this requester, returning its
     * target, or null when none match. The target is looked up before removal and is null if
     * offline, but the request is removed anyway. ConcurrentHashMap iteration order is
     * unspecified, so if the requester has several pending requests, which one goes is not fixed.
     */
    public Player cancelRequestFrom(Player requester) {
        for (Map.Entry<UUID, TPARequest> entry : activeRequests.entrySet()) {
            TPARequest request = entry.getValue();
            if (request.getRequester().equals(requester.getUniqueId())) {
                Player target = Bukkit.getPlayer(entry.getKey());
                activeRequests.remove(entry.getKey());
                return target;
            }
        }
        return null;
    }

    /**
     * Counts requests this player sent across all targets; this can exceed one because each target
     * keeps its own entry.
     */
    public int getPendingRequestCount(Player player) {
        if (player == null) {
            return 0;
        }

        UUID playerId = player.getUniqueId();

        return (int) activeRequests.values().stream()
                .filter(request -> request.getRequester().equals(playerId))
                .count();
    }

    public int getActiveRequestCount() {
        return activeRequests.size();
    }

    /**
     * Players with the bypass permission never get an entry. The end time is now plus the
     * configured seconds: with the default 30 it is now + 30000 ms, and multiplying by 1000L keeps
     * the product in long arithmetic.
     */
    public void setCooldown(Player player) {
        if (player == null || player.hasPermission("lanrero.bypass.cooldown")) {
            return;
        }

        int cooldownSeconds = plugin.getConfig().getInt("settings.tpa_cooldown", 30);
        cooldowns.put(player.getUniqueId(), System.currentTimeMillis() + (cooldownSeconds * 1000L));
    }

    public boolean isOnCooldown(Player player) {
        if (player == null || player.hasPermission("lanrero.bypass.cooldown")) {
            return false;
        }

        Long cooldownEnd = cooldowns.get(player.getUniqueId());
        if (cooldownEnd == null) {
            return false;
        }

        // An expired entry is removed here, so the map only shrinks as players are checked.
        if (System.currentTimeMillis() >= cooldownEnd) {
            cooldowns.remove(player.getUniqueId());
            return false;
        }

        return true;
    }

    /**
     * Reports whole seconds left, rounded down by integer division: 2500 ms left gives 2, and
     * under 1000 ms gives 0. Unlike isOnCooldown, it neither checks the bypass permission nor
     * removes expired entries.
     */
    public long getCooldownRemaining(Player player) {
        if (player == null) {
            return 0;
        }

        Long cooldownEnd = cooldowns.get(player.getUniqueId());
        if (cooldownEnd == null) {
            return 0;
        }

        // Once the end time has passed the difference is negative, and Math.max clamps it to 0.
        return Math.max(0, (cooldownEnd - System.currentTimeMillis()) / 1000);
    }

    /**
     * Flips the opt-out flag and returns the new state: true means the player now accepts
     * requests, false means they have just opted out.
     */
    public boolean toggleAcceptingRequests(Player player) {
        UUID uuid = player.getUniqueId();

        if (playersNotAccepting.contains(uuid)) {
            playersNotAccepting.remove(uuid);

            return true;
        } else {
            playersNotAccepting.add(uuid);

            return false;
        }
    }

    public boolean isAcceptingRequests(Player player) {
        return !playersNotAccepting.contains(player.getUniqueId());
    }

    public void setAcceptingRequests(Player player, boolean accepting) {
        UUID uuid = player.getUniqueId();

        if (accepting) {
            playersNotAccepting.remove(uuid);
        } else {
            playersNotAccepting.add(uuid);
        }
    }
    
    public boolean isAcceptingHereRequests(Player player) {
        return !playersNotAcceptingHere.contains(player.getUniqueId());
    }
    
    public void setAcceptingHereRequests(Player player, boolean accepting) {
        UUID uuid = player.getUniqueId();

        if (accepting) {
            playersNotAcceptingHere.remove(uuid);
        } else {
            playersNotAcceptingHere.add(uuid);
        }
    }
    
    /**
     * Creates the player's set on the first block; blocking the same target twice has no further
     * effect.
     */
    public void blockPlayer(Player player, Player target) {
        if (player == null || target == null) {
            return;
        }

        UUID playerUUID = player.getUniqueId();
        blockedPlayers.computeIfAbsent(playerUUID, k -> ConcurrentHashMap.newKeySet())
            .add(target.getUniqueId());
    }
    
    /**
     * Removing the last blocked UUID also drops the player's key, so unblocking leaves no empty
     * sets behind.
     */
    public void unblockPlayer(Player player, Player target) {
        if (player == null || target == null) {
            return;
        }

        UUID playerUUID = player.getUniqueId();
        Set<UUID> blocked = blockedPlayers.get(playerUUID);
        
        if (blocked != null) {
            blocked.remove(target.getUniqueId());
            
            if (blocked.isEmpty()) {
                blockedPlayers.remove(playerUUID);
            }
        }
    }
    
    public boolean isBlocked(Player player, Player target) {
        if (player == null || target == null) {
            return false;
        }

        Set<UUID> blocked = blockedPlayers.get(player.getUniqueId());
        
        return blocked != null && blocked.contains(target.getUniqueId());
    }
    
    /**
     * Resolves each blocked UUID to a name, using the online player when there is one and
     * otherwise the server's offline player record. A null player gives an empty list.
     */
    public List<String> getBlockedPlayers(Player player) {
        List<String> names = new ArrayList<>();

        if (player == null) {
            return names;
        }
        Set<UUID> blocked = blockedPlayers.get(player.getUniqueId());
        
        if (blocked != null) {
            for (UUID uuid : blocked) {
                Player blockedPlayer = Bukkit.getPlayer(uuid);

                if (blockedPlayer != null) {
                    names.add(blockedPlayer.getName());
                } else {
                    names.add(Bukkit.getOfflinePlayer(uuid).getName());
                }
            }
        }
        
        return names;
    }
    
    /**
     * Copies only the outer map; the inner sets are the live ones, so changes to them still show
     * in the manager.
     */
    public Map<UUID, Set<UUID>> getAllBlockLists() {
        return new ConcurrentHashMap<>(blockedPlayers);
    }
    
    /**
     * Replaces every block list with the given map, whose inner sets are stored as they are.
     */
    public void loadBlockLists(Map<UUID, Set<UUID>> blockLists) {
        blockedPlayers.clear();
        blockedPlayers.putAll(blockLists);
    }
    
    /**
     * Returns a snapshot of the players who opted out of normal requests, for saving; loadToggles
     * restores it.
     */
    public Set<UUID> getToggledPlayers() {
        return new HashSet<>(playersNotAccepting);
    }
    
    public void loadToggles(Set<UUID> toggles) {
        playersNotAccepting.clear();
        playersNotAccepting.addAll(toggles);
    }

    /**
     * Reads the timeout in seconds (default 60) once, so config changes made later do not affect a
     * running task.
     */
    public void startCleanupTask() {
        int timeout = plugin.getConfig().getInt("settings.tpa_request_timeout", 60);

        cleanupTask = new BukkitRunnable() {
            @Override
            public void run() {
                long now = System.currentTimeMillis();

                // ConcurrentHashMap iterators tolerate concurrent updates, and iterator.remove
                // deletes only the current entry without disturbing the rest of the scan.
                Iterator<Map.Entry<UUID, TPARequest>> iterator = activeRequests.entrySet().iterator();

                while (iterator.hasNext()) {
                    Map.Entry<UUID, TPARequest> entry = iterator.next();
                    TPARequest request = entry.getValue();

                    // Elapsed time is truncated to whole seconds and must exceed the timeout: with
                    // the default 60, a request 60.9 s old stays, and one 61 s old expires on this
                    // run.
                    long elapsed = (now - request.getTimestamp()) / 1000;

                    if (elapsed > timeout) {
                        Player target = plugin.getServer().getPlayer(entry.getKey());
                        
                        // Only players who are still online are notified; the request is removed
                        // either way.
                        if (target != null) {
                            String msg = plugin.getMessageManager().getMessage("tpa_request_expired_receiver");
                            String playerName = getPlayerName(request.getRequester());

                            // getPlayerName never returns null, so only a missing message key
                            // skips the text; the sound still plays.
                            if (msg != null && playerName != null) {
                                target.sendMessage(plugin.colorize(msg.replace("%player%", playerName)));
                            }
                            plugin.getSoundManager().playExpiredSound(target);
                        }

                        Player requester = plugin.getServer().getPlayer(request.getRequester());

                        if (requester != null) {
                            String msg = plugin.getMessageManager().getMessage("tpa_request_expired_sender");
                            String targetName = getPlayerName(entry.getKey());

                            if (msg != null && targetName != null) {
                                requester.sendMessage(plugin.colorize(msg.replace("%target%", targetName)));
                            }
                            plugin.getSoundManager().playExpiredSound(requester);
                        }

                        iterator.remove();
                    }
                }
            }
        };

        // Runs first after 200 ticks and then every 200 ticks, about ten seconds at the normal 20
        // ticks per second. A request can therefore outlive the timeout by up to one interval.
        cleanupTask.runTaskTimer(plugin, 200L, 200L);
    }

    /**
     * Offline players show as Unknown rather than their stored offline name.
     */
    private String getPlayerName(UUID uuid) {
        Player player = Bukkit.getPlayer(uuid);
        
        return player != null ? player.getName() : "Unknown";
    }

    /**
     * Cancels the expiry task if it was started, then empties the request, cooldown,
     * normal-request toggle, block, preference and back-location stores.
     */
    public void cleanup() {
        if (cleanupTask != null) {
            cleanupTask.cancel();
        }
        activeRequests.clear();
        cooldowns.clear();
        playersNotAccepting.clear();
        blockedPlayers.clear();
        soundsPreferences.clear();
        animationsPreferences.clear();
        backLocations.clear();
    }

    /**
     * The global enable_sounds setting wins. Only when it is on does the player's own choice
     * apply, and default_sounds_enabled fills in for players with no stored choice. For example,
     * with enable_sounds true, no stored choice and default_sounds_enabled false, the result is
     * false.
     */
    public boolean hasSoundsEnabled(Player player) {
        if (player == null) return false;

        if (!this.plugin.getConfig().getBoolean("settings.enable_sounds", true)) {
            return false;
        }
        
        return this.soundsPreferences.getOrDefault(player.getUniqueId(), this.plugin.getConfig().getBoolean("settings.default_sounds_enabled", true));
    }

    public void setSoundsEnabled(Player player, boolean enabled) {
        if (player == null) return;

        this.soundsPreferences.put(player.getUniqueId(), enabled);
    }

    /**
     * Uses the same layering as sounds, with enable_animations as the global switch and
     * default_animations_enabled as the fallback.
     */
    public boolean hasAnimationsEnabled(Player player) {
        if (player == null) return false;

        if (!this.plugin.getConfig().getBoolean("settings.enable_animations", true)) {
            return false;
        }
        
        return this.animationsPreferences.getOrDefault(player.getUniqueId(), this.plugin.getConfig().getBoolean("settings.default_animations_enabled", true));
    }

    public void setAnimationsEnabled(Player player, boolean enabled) {
        if (player == null) return;

        this.animationsPreferences.put(player.getUniqueId(), enabled);
    }

    /**
     * Where the player last teleported from, or null when they have not teleported.
     */
    public Location getBackLocation(Player player) {
        return player != null ? backLocations.get(player.getUniqueId()) : null;
    }

    /**
     * Null arguments are ignored, so this method only ever overwrites a stored location and never
     * clears one.
     */
    public void setBackLocation(Player player, Location location) {
        if (player == null || location == null) return;

        this.backLocations.put(player.getUniqueId(), location);
    }

    /**
     * Returns a copy, so callers that save it cannot change the live preferences.
     */
    public Map<UUID, Boolean> getSoundsPreferences() {
        return new ConcurrentHashMap<>(this.soundsPreferences);
    }

    public Map<UUID, Boolean> getAnimationsPreferences() {
        return new ConcurrentHashMap<>(this.animationsPreferences);
    }

    /**
     * Replaces every stored choice; a null map leaves none, so every player falls back to the
     * config default.
     */
    public void loadSoundsPreferences(Map<UUID, Boolean> preferences) {
        this.soundsPreferences.clear();

        if (preferences != null) {
            this.soundsPreferences.putAll(preferences);
        }
    }

    public void loadAnimationsPreferences(Map<UUID, Boolean> preferences) {
        this.animationsPreferences.clear();

        if (preferences != null) {
            this.animationsPreferences.putAll(preferences);
        }
    }
}
