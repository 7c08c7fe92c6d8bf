/*
 * Answers PlaceholderAPI requests with values drawn from the plugin's request and stats managers.
 * onRequest returns an empty string for an empty key. It sends a null, offline or unresolved
 * player to handleOfflinePlayer for fixed defaults. Otherwise it lowercases the key and passes it
 * to handlePlaceholder. handlePlaceholder answers the toggle keys from the request manager, then
 * fetches the player's stats and switches over counters, rates, blocked lists, cooldown and
 * pending-request keys. Exceptions are either caught per key with a fallback value, or caught in
 * onRequest, logged and turned into an empty string.
 */
package com.lanrero.plugin.integrations;

import com.lanrero.plugin.LanreRo;
import com.lanrero.plugin.managers.StatsManager;

import java.util.List;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;

/**
 * PlaceholderAPI expansion under the identifier "lanrero". An unknown key for an online player
 * yields null, while an offline player or null player gets a fixed default.
 */
public class LanreRoExpansion extends PlaceholderExpansion {
    /**
     * Source of the description metadata, the logger and both managers read on every request.
     */
    private final LanreRo plugin;

    public LanreRoExpansion(LanreRo plugin) {
        this.plugin = plugin;
    }

    @Override
    public String getIdentifier() {
        return "lanrero";
    }

    @Override
    public String getAuthor() {
        // The author list is rendered with List.toString, so two authors appear as "[A, B]".
        return plugin.getDescription().getAuthors().toString();
    }

    @Override
    public String getVersion() {
        return plugin.getDescription().getVersion();
    }

    @Override
    public boolean persist() {
        // Returning true tells PlaceholderAPI to keep this expansion registered when
        // PlaceholderAPI itself reloads.
        return true;
    }

    @Override
    public boolean canRegister() {
        return true;
    }

    @Override
    public String onRequest(OfflinePlayer offlinePlayer, String params) {
        // A null or empty key is rejected before any player check, so it yields "" even for
        // offline players.
        if (params == null || params.isEmpty()) {
            return "";
        }

        // Check if player is null or offline
        if (offlinePlayer == null || !offlinePlayer.isOnline()) {
            return handleOfflinePlayer(params);
        }

        // getPlayer can still return null after isOnline was true, so the offline defaults are
        // used a second time as a fallback.
        Player player = offlinePlayer.getPlayer();
        if (player == null) {
            return handleOfflinePlayer(params);
        }

        try {
            // The key is lowercased once here, so a key such as "Requests_Sent" matches the
            // lowercase case labels in handlePlaceholder.
            return handlePlaceholder(player, params.toLowerCase());
        } catch (Exception e) {
            // Any exception that escapes handlePlaceholder is logged with the key as the caller
            // wrote it and becomes "", rather than propagating into PlaceholderAPI.
            plugin.getLogger().warning("Error processing placeholder '" + params + "': " + e.getMessage());
            return "";
        }
    }

    /**
     * Handle placeholders for offline players with default values.
     */
    private String handleOfflinePlayer(String params) {
        // For offline players, return default/empty values
        switch (params.toLowerCase()) {
            case "toggle":
            case "toggle_status":
            case "toggle_colored":
            case "toggle_symbol":
            case "cooldown":
            case "has_cooldown":
            case "has_pending":
            case "pending_count":
                return "N/A";
                
            case "requests_sent":
            case "requests_received":
            case "requests_accepted":
            case "requests_denied":
            case "teleports_sent":
            case "teleports_received":
            case "total_requests":
            case "total_teleports":
            case "accept_rate":
            case "blocked_count":
            case "cooldown_seconds":
                return "0";
                
            default:
                return "0";
        }
    }

    /**
     * Handle placeholder resolution for an online player.
     */
    private String handlePlaceholder(Player player, String params) {
        // Early return if managers are not initialized
        if (plugin.getRequestManager() == null || plugin.getStatsManager() == null) {
            return "";
        }

        // Special cases first (case-insensitive)
        if (params.equalsIgnoreCase("toggle")) {
            // All six toggle keys read the same isAcceptingRequests flag and differ only in
            // formatting. The '&' color codes are returned as written and are not translated by
            // this method.
            boolean accepting = plugin.getRequestManager().isAcceptingRequests(player);
            return accepting ? "Enabled" : "Disabled";
        }
        
        if (params.equalsIgnoreCase("toggle_status")) {
            boolean accepting = plugin.getRequestManager().isAcceptingRequests(player);
            return accepting ? "&a&lENABLED" : "&c&lDISABLED";
        }
        
        if (params.equalsIgnoreCase("toggle_colored")) {
            boolean accepting = plugin.getRequestManager().isAcceptingRequests(player);
            return accepting ? "&aON" : "&cOFF";
        }
        
        if (params.equalsIgnoreCase("toggle_symbol")) {
            boolean accepting = plugin.getRequestManager().isAcceptingRequests(player);
            return accepting ? "&a✔" : "&c✖";
        }
        
        if (params.equalsIgnoreCase("toggle_emoji")) {
            boolean accepting = plugin.getRequestManager().isAcceptingRequests(player);
            return accepting ? "✅" : "❌";
        }
        
        if (params.equalsIgnoreCase("toggle_boolean")) {
            boolean accepting = plugin.getRequestManager().isAcceptingRequests(player);
            return accepting ? "true" : "false";
        }

        // Get player stats
        StatsManager.PlayerStats stats = plugin.getStatsManager().getStats(player);
        if (stats == null) {
            return "0";
        }

        // Handle stats-based placeholders
        switch (params.toLowerCase()) {
            case "requests_sent":
                return String.valueOf(stats.requestsSent.get());
                
            case "requests_received":
                return String.valueOf(stats.requestsReceived.get());
                
            case "requests_accepted":
                return String.valueOf(stats.requestsAccepted.get());
                
            case "requests_denied":
                return String.valueOf(stats.requestsDenied.get());
                
            case "teleports_sent":
                return String.valueOf(stats.teleportsSent.get());
                
            case "teleports_received":
                return String.valueOf(stats.teleportsReceived.get());
                
            case "total_requests":
                // The sum of two counters, e.g. 3 sent plus 5 received gives "8".
                return String.valueOf(stats.requestsSent.get() + stats.requestsReceived.get());
                
            case "total_teleports":
                return String.valueOf(stats.teleportsSent.get() + stats.teleportsReceived.get());
                
            case "accept_rate":
                int received = stats.requestsReceived.get();
                int accepted = stats.requestsAccepted.get();
                // The zero check avoids dividing by zero when no requests have been received.
                if (received == 0) {
                    return "0";
                }
                // Integer division truncates the result, e.g. 2 accepted of 3 received gives 200 /
                // 3 = "66".
                return String.valueOf((accepted * 100) / received);
                
            case "accept_rate_formatted":
                int rec = stats.requestsReceived.get();
                int acc = stats.requestsAccepted.get();
                if (rec == 0) {
                    return "0%";
                }
                // Same truncated percentage with a suffix, e.g. "66%", or "0%" when nothing was
                // received.
                return ((acc * 100) / rec) + "%";
                
            case "blocked_count":
                try {
                    // If the list is null, size() throws; that exception and any failure from the
                    // manager are caught here and give "0".
                    return String.valueOf(plugin.getRequestManager().getBlockedPlayers(player).size());
                } catch (Exception e) {
                    return "0";
                }
                
            case "blocked_list":
                try {
                    List<String> blocked = plugin.getRequestManager().getBlockedPlayers(player);
                    if (blocked == null || blocked.isEmpty()) {
                        return "None";
                    }
                    return String.join(", ", blocked);
                } catch (Exception e) {
                    return "None";
                }
                
            case "blocked_list_formatted":
                try {
                    List<String> blocked = plugin.getRequestManager().getBlockedPlayers(player);
                    if (blocked == null || blocked.isEmpty()) {
                        return "&7None";
                    }
                    // Each name is red and each separator is gray, so ["A", "B"] becomes "&cA&7,
                    // &cB".
                    return "&c" + String.join("&7, &c", blocked);
                } catch (Exception e) {
                    return "&7None";
                }
                
            case "cooldown":
                try {
                    // The remaining time is read only after isOnCooldown confirms a cooldown, and
                    // any failure falls back to "Ready".
                    if (!plugin.getRequestManager().isOnCooldown(player)) {
                        return "Ready";
                    }
                    long remaining = plugin.getRequestManager().getCooldownRemaining(player);
                    // The manager's value gets an "s" suffix, e.g. 12 becomes "12s".
                    return remaining + "s";
                } catch (Exception e) {
                    return "Ready";
                }
                
            case "cooldown_seconds":
                try {
                    if (!plugin.getRequestManager().isOnCooldown(player)) {
                        return "0";
                    }
                    return String.valueOf(plugin.getRequestManager().getCooldownRemaining(player));
                } catch (Exception e) {
                    return "0";
                }
                
            case "has_cooldown":
                try {
                    return plugin.getRequestManager().isOnCooldown(player) ? "true" : "false";
                } catch (Exception e) {
                    return "false";
                }
                
            case "cooldown_status":
                try {
                    if (!plugin.getRequestManager().isOnCooldown(player)) {
                        return "&a&lREADY";
                    }
                    return "&c&lCOOLDOWN";
                } catch (Exception e) {
                    return "&a&lREADY";
                }
                
            case "has_pending":
                try {
                    // Same check as has_pending_boolean, but with "Yes"/"No" instead of
                    // "true"/"false".
                    return plugin.getRequestManager().hasActiveRequest(player) ? "Yes" : "No";
                } catch (Exception e) {
                    return "No";
                }
                
            case "has_pending_boolean":
                try {
                    return plugin.getRequestManager().hasActiveRequest(player) ? "true" : "false";
                } catch (Exception e) {
                    return "false";
                }
                
            case "pending_count":
                try {
                    return String.valueOf(plugin.getRequestManager().getPendingRequestCount(player));
                } catch (Exception e) {
                    return "0";
                }
                
            default:
                // Return null for unknown placeholders
                return null;
        }
    }
}
