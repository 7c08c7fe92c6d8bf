/*
 * Persists per-player plugin data (teleport stats, block lists, a set of toggled players and
 * numbered home slots), either through a DatabaseStorage backend or as YAML files under playerdata
 * in the plugin's data folder. The constructor fixes storageType once, and each stats, block-list
 * and toggle method branches on it. When the database call throws, the stats and block-list
 * loaders read the YAML files instead, while the toggle loader returns an empty set. Homes always
 * use YAML files, whatever the mode. saveAll, savePlayerData and savePlayerHomes run their writes
 * in an asynchronous Bukkit scheduler task, pulling current data from the plugin's stats, request
 * and home managers.
 */
package com.lanrero.plugin.storage;

import com.lanrero.plugin.LanreRo;
import com.lanrero.plugin.managers.StatsManager;
import com.lanrero.plugin.models.HomeLocation;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * Supports YAML and Database storage types
 */
public class DataManager {

    private final LanreRo plugin;
    private final StorageType storageType;
    /**
     * Set only on the DATABASE path; it stays null when YAML was chosen or a configuration check
     * threw before the backend was built.
     */
    private DatabaseStorage databaseStorage;

    /**
     * Root playerdata folder; the stats, blocks, settings and homes folders below it, and
     * toggles.yml inside settings, are all derived from it in the constructor.
     */
    private File dataFolder;
    private File statsFolder;
    private File blockListFolder;
    private File settingsFolder;
    private File homesFolder;
    private File toggleFile;

    public enum StorageType {
        YAML,
        DATABASE
    }

    public DataManager(LanreRo plugin) {
        this.plugin = plugin;

        // Parse storage type with validation
        String type = plugin.getConfig().getString("storage.type", "YAML").toUpperCase();
        StorageType selectedType;

        try {
            // The name is upper-cased first, so 'database' or 'Yaml' match; anything else, e.g.
            // 'sql' becoming 'SQL', makes valueOf throw and the catch falls back to YAML.
            selectedType = StorageType.valueOf(type);
        } catch (IllegalArgumentException e) {
            plugin.getLogger().warning("Invalid storage type '" + type + "', defaulting to YAML");
            selectedType = StorageType.YAML;
        }

        // Initialize storage
        boolean databaseFailed = false;
        // Any exception in this block sets databaseFailed, and storageType then ends up YAML even
        // though DATABASE was requested.
        if (selectedType == StorageType.DATABASE) {
            try {
                String dbType = plugin.getConfig().getString("storage.database.db_type", "mysql");
                String host = plugin.getConfig().getString("storage.database.host", "localhost");
                int port = plugin.getConfig().getInt("storage.database.port", 3306);
                String database = plugin.getConfig().getString("storage.database.database", "minecraft");
                String username = plugin.getConfig().getString("storage.database.username", "root");
                String password = plugin.getConfig().getString("storage.database.password", "password");

                // Validate credentials
                if (host == null || host.isEmpty()) {
                    throw new IllegalArgumentException("Database host cannot be empty");
                }
                if (database == null || database.isEmpty()) {
                    throw new IllegalArgumentException("Database name cannot be empty");
                }
                if (username == null || username.isEmpty()) {
                    throw new IllegalArgumentException("Database username cannot be empty");
                }

                // Built only after the host, database name and username checks pass; an exception
                // from it other than IllegalArgumentException is reported by the second catch as a
                // connection failure.
                this.databaseStorage = new DatabaseStorage(plugin, dbType, host, port, database, username, password);

                plugin.getLogger().info("✅ DATABASE storage initialized successfully");
                plugin.getLogger().info(String.format("   Type: %s | Host: %s:%d",
                        dbType.toUpperCase(), host, port));
            } catch (IllegalArgumentException e) {
                // Configuration errors log the full stack trace, while the general catch below
                // logs only the message and its cause's message.
                plugin.getLogger().log(Level.SEVERE, "❌ Database configuration error", e);
                plugin.getLogger().severe("   Falling back to YAML storage");
                databaseFailed = true;
            } catch (Exception e) {
                plugin.getLogger().severe("❌ Failed to connect to database: " + e.getMessage());
                // Logs the cause's message as well, or Unknown when the exception has no cause.
                plugin.getLogger().severe("   Reason: " + (e.getCause() != null ? e.getCause().getMessage() : "Unknown"));
                plugin.getLogger().severe("   Falling back to YAML storage");
                databaseFailed = true;
            }
        }

        // DATABASE only if it was requested and nothing in the setup block threw; every other
        // path, including an invalid type name, ends at YAML. Because the field is final, a failed
        // connection is not retried until a new DataManager is built.
        this.storageType = (selectedType == StorageType.DATABASE && !databaseFailed) ?
                StorageType.DATABASE : StorageType.YAML;

        // Initialize file-based storage
        this.dataFolder = new File(plugin.getDataFolder(), "playerdata");
        // These paths are set in every mode, because the home methods read and write homesFolder
        // even when the database is in use.
        this.statsFolder = new File(dataFolder, "stats");
        this.blockListFolder = new File(dataFolder, "blocks");
        this.settingsFolder = new File(dataFolder, "settings");
        this.homesFolder = new File(dataFolder, "homes");
        this.toggleFile = new File(settingsFolder, "toggles.yml");

        // Only create folders for YAML storage
        if (storageType == StorageType.YAML) {
            try {
                // mkdirs also creates missing parents, so creating stats normally creates
                // playerdata too, and the dataFolder check below then finds it present and logs
                // nothing. A folder is logged only when it was absent and mkdirs returned true; a
                // false return is not reported.
                if (!statsFolder.exists() && statsFolder.mkdirs()) {
                    plugin.getLogger().info("Created folder: " + statsFolder.getName());
                }
                if (!blockListFolder.exists() && blockListFolder.mkdirs()) {
                    plugin.getLogger().info("Created folder: " + blockListFolder.getName());
                }
                if (!settingsFolder.exists() && settingsFolder.mkdirs()) {
                    plugin.getLogger().info("Created folder: " + settingsFolder.getName());
                }
                if (!dataFolder.exists() && dataFolder.mkdirs()) {
                    plugin.getLogger().info("Created folder: " + dataFolder.getName());
                }
                plugin.getLogger().info("✅ YAML storage initialized (playerdata/stats, playerdata/blocks, playerdata/settings)");
            } catch (SecurityException e) {
                plugin.getLogger().severe("❌ Failed to create storage folders: " + e.getMessage());
            }
        }
    }

    public StorageType getStorageType() {
        return storageType;
    }

    /**
     * In YAML mode there is nothing to close and the call does nothing.
     */
    public void close() {
        if (storageType == StorageType.DATABASE && databaseStorage != null) {
            databaseStorage.close();
        }
    }

    // ==================== Stats Operations ====================

    public Map<UUID, StatsManager.PlayerStats> loadStats() {
        // On a database exception the YAML stats files are read instead; they hold only what was
        // last written in YAML mode, so the result can be empty or older than the database rows.
        if (storageType == StorageType.DATABASE) {
            if (databaseStorage == null) {
                plugin.getLogger().severe("Database storage is null! Falling back to YAML.");
                return loadStatsFromYAML();
            }
            try {
                return databaseStorage.loadStats();
            } catch (Exception e) {
                plugin.getLogger().log(Level.SEVERE, "Failed to load stats from database, falling back to YAML", e);
                return loadStatsFromYAML();
            }
        } else {
            return loadStatsFromYAML();
        }
    }

    /**
     * Builds one PlayerStats per file named <uuid>.yml in the stats folder. Returns an empty map
     * when the folder is missing or listFiles returns null.
     */
    private Map<UUID, StatsManager.PlayerStats> loadStatsFromYAML() {
        Map<UUID, StatsManager.PlayerStats> stats = new ConcurrentHashMap<>();
        if (!statsFolder.exists()) return stats;

        File[] files = statsFolder.listFiles((dir, name) -> name.endsWith(".yml"));
        if (files == null) return stats;

        for (File file : files) {
            try {
                // replace strips every '.yml', so a file named 'abc.yml' gives 'abc';
                // UUID.fromString rejects it, and the catch skips that file with a warning and
                // goes on with the rest.
                String uuidString = file.getName().replace(".yml", "");
                UUID uuid = UUID.fromString(uuidString);

                YamlConfiguration config = YamlConfiguration.loadConfiguration(file);

                StatsManager.PlayerStats playerStats = new StatsManager.PlayerStats();
                // Absent keys read as 0, so a file missing some counters still loads with them at
                // zero; the key names must stay identical to those written by savePlayerStats.
                playerStats.teleportsSent.set(config.getInt("teleportsSent", 0));
                playerStats.teleportsReceived.set(config.getInt("teleportsReceived", 0));
                playerStats.requestsSent.set(config.getInt("requestsSent", 0));
                playerStats.requestsReceived.set(config.getInt("requestsReceived", 0));
                playerStats.requestsAccepted.set(config.getInt("requestsAccepted", 0));
                playerStats.requestsDenied.set(config.getInt("requestsDenied", 0));

                stats.put(uuid, playerStats);
            } catch (IllegalArgumentException e) {
                plugin.getLogger().warning("Invalid stats file: " + file.getName());
            }
        }

        plugin.getLogger().info("Loaded stats for " + stats.size() + " players");
        return stats;
    }

    /**
     * Errors are logged, not rethrown. In YAML mode each entry goes to its own file through
     * savePlayerStats, whose per-file catch lets the remaining players still be written when one
     * file fails.
     */
    public void saveStats(Map<UUID, StatsManager.PlayerStats> stats) {
        if (storageType == StorageType.DATABASE) {
            if (databaseStorage == null) {
                plugin.getLogger().severe("Database storage is null! Cannot save stats.");
                return;
            }
            try {
                databaseStorage.saveStats(stats);
            } catch (Exception e) {
                plugin.getLogger().log(Level.SEVERE, "Failed to save stats to database", e);
            }
        } else {
            for (Map.Entry<UUID, StatsManager.PlayerStats> entry : stats.entrySet()) {
                savePlayerStats(entry.getKey(), entry.getValue());
            }
        }
    }

    public void savePlayerStats(UUID uuid, StatsManager.PlayerStats stats) {
        if (storageType == StorageType.DATABASE) {
            if (databaseStorage == null) {
                plugin.getLogger().severe("Database storage is null! Cannot save player stats.");
                return;
            }
            try {
                databaseStorage.savePlayerStats(uuid, stats);
            } catch (Exception e) {
                plugin.getLogger().log(Level.SEVERE, "Failed to save player stats to database for " + uuid, e);
            }
        } else {
            try {
                // A fresh YamlConfiguration is saved over the file, replacing its whole content
                // with the six current counter values.
                File file = new File(statsFolder, uuid.toString() + ".yml");
                YamlConfiguration config = new YamlConfiguration();

                config.set("teleportsSent", stats.teleportsSent.get());
                config.set("teleportsReceived", stats.teleportsReceived.get());
                config.set("requestsSent", stats.requestsSent.get());
                config.set("requestsReceived", stats.requestsReceived.get());
                config.set("requestsAccepted", stats.requestsAccepted.get());
                config.set("requestsDenied", stats.requestsDenied.get());

                config.save(file);
            } catch (IOException e) {
                plugin.getLogger().warning("Failed to save stats for " + uuid + ": " + e.getMessage());
            }
        }
    }

    // ==================== Block List Operations ====================

    public Map<UUID, Set<UUID>> loadBlockLists() {
        // Same fallback rule as loadStats: a null backend or a thrown exception makes it read the
        // YAML block files instead.
        if (storageType == StorageType.DATABASE) {
            if (databaseStorage == null) {
                plugin.getLogger().severe("Database storage is null! Falling back to YAML.");
                return loadBlockListsFromYAML();
            }
            try {
                return databaseStorage.loadBlockLists();
            } catch (Exception e) {
                plugin.getLogger().log(Level.SEVERE, "Failed to load block lists from database, falling back to YAML", e);
                return loadBlockListsFromYAML();
            }
        } else {
            return loadBlockListsFromYAML();
        }
    }

    /**
     * Reads the 'blocked' string list from each <uuid>.yml in the blocks folder. A bad entry
     * inside a list is skipped on its own, while a bad file name skips the whole file.
     */
    private Map<UUID, Set<UUID>> loadBlockListsFromYAML() {
        Map<UUID, Set<UUID>> blockLists = new ConcurrentHashMap<>();
        if (!blockListFolder.exists()) return blockLists;

        File[] files = blockListFolder.listFiles((dir, name) -> name.endsWith(".yml"));
        if (files == null) return blockLists;

        for (File file : files) {
            try {
                String uuidString = file.getName().replace(".yml", "");
                UUID uuid = UUID.fromString(uuidString);

                YamlConfiguration config = YamlConfiguration.loadConfiguration(file);
                List<String> blockedList = config.getStringList("blocked");

                Set<UUID> blockedUUIDs = ConcurrentHashMap.newKeySet();
                for (String blockedUUID : blockedList) {
                    try {
                        blockedUUIDs.add(UUID.fromString(blockedUUID));
                    } catch (IllegalArgumentException e) {
                        plugin.getLogger().warning("Invalid blocked UUID in " + file.getName());
                    }
                }

                // Players left with no valid blocked UUIDs are not put in the map, matching
                // savePlayerBlockList, which deletes the file for an empty set instead of writing
                // an empty list.
                if (!blockedUUIDs.isEmpty()) {
                    blockLists.put(uuid, blockedUUIDs);
                }
            } catch (IllegalArgumentException e) {
                plugin.getLogger().warning("Invalid block list file: " + file.getName());
            }
        }

        plugin.getLogger().info("Loaded block lists for " + blockLists.size() + " players");
        return blockLists;
    }

    public void saveBlockLists(Map<UUID, Set<UUID>> blockLists) {
        if (storageType == StorageType.DATABASE) {
            if (databaseStorage == null) {
                plugin.getLogger().severe("Database storage is null! Cannot save block lists.");
                return;
            }
            try {
                databaseStorage.saveBlockLists(blockLists);
            } catch (Exception e) {
                plugin.getLogger().log(Level.SEVERE, "Failed to save block lists to database", e);
            }
        } else {
            // Only players present in the map are written; a player absent from it keeps whatever
            // file is already on disk.
            for (Map.Entry<UUID, Set<UUID>> entry : blockLists.entrySet()) {
                savePlayerBlockList(entry.getKey(), entry.getValue());
            }
        }
    }

    /**
     * In YAML mode blocked must be non-null, since isEmpty is called on it; savePlayerData passes
     * an empty set for a player with no entry.
     */
    public void savePlayerBlockList(UUID uuid, Set<UUID> blocked) {
        if (storageType == StorageType.DATABASE) {
            if (databaseStorage == null) {
                plugin.getLogger().severe("Database storage is null! Cannot save player block list.");
                return;
            }
            try {
                databaseStorage.savePlayerBlockList(uuid, blocked);
            } catch (Exception e) {
                plugin.getLogger().log(Level.SEVERE, "Failed to save player block list to database for " + uuid, e);
            }
        } else {
            try {
                File file = new File(blockListFolder, uuid.toString() + ".yml");

                // An empty set removes the player's file instead of saving an empty list, so the
                // next load finds no entry for that player.
                if (blocked.isEmpty()) {
                    if (file.exists()) {
                        file.delete();
                    }
                    return;
                }

                YamlConfiguration config = new YamlConfiguration();
                List<String> blockedList = new ArrayList<>();
                // Stored as strings because loadBlockListsFromYAML reads them back with
                // getStringList and UUID.fromString.
                for (UUID blockedUUID : blocked) {
                    blockedList.add(blockedUUID.toString());
                }

                config.set("blocked", blockedList);
                config.save(file);
            } catch (IOException e) {
                plugin.getLogger().warning("Failed to save block list for " + uuid + ": " + e.getMessage());
            }
        }
    }

    // ==================== Toggle Operations ====================

    public Set<UUID> loadToggles() {
        // Unlike stats and block lists, a database error here yields an empty set and does not
        // fall back to toggles.yml.
        if (storageType == StorageType.DATABASE) {
            try {
                return databaseStorage.loadToggles();
            } catch (Exception e) {
                plugin.getLogger().severe("Failed to load toggles from database: " + e.getMessage());
                return ConcurrentHashMap.newKeySet();
            }
        }

        // YAML mode returns the UUIDs listed under 'disabled' in settings/toggles.yml; a missing
        // file gives an empty set.
        Set<UUID> toggles = ConcurrentHashMap.newKeySet();
        if (!toggleFile.exists()) return toggles;

        try {
            YamlConfiguration config = YamlConfiguration.loadConfiguration(toggleFile);
            List<String> toggleList = config.getStringList("disabled");

            for (String uuidString : toggleList) {
                try {
                    // An unparsable entry is skipped with a warning, and the other entries still
                    // load.
                    toggles.add(UUID.fromString(uuidString));
                } catch (IllegalArgumentException e) {
                    plugin.getLogger().warning("Invalid UUID in toggles: " + uuidString);
                }
            }

            plugin.getLogger().info("Loaded toggle status for " + toggles.size() + " players");
        } catch (Exception e) {
            // Any other error is logged, and the set is returned holding whatever entries were
            // added before it.
            plugin.getLogger().log(Level.SEVERE, "Error loading toggles", e);
        }
        return toggles;
    }

    /**
     * Writes the full set on each call; an empty set still produces a file with an empty
     * 'disabled' list, unlike block lists, whose empty files are deleted.
     */
    public void saveToggles(Set<UUID> toggles) {
        if (storageType == StorageType.DATABASE) {
            try {
                databaseStorage.saveToggles(toggles);
            } catch (Exception e) {
                plugin.getLogger().log(Level.SEVERE, "Failed to save toggles to database", e);
            }
            return;
        }

        try {
            // Ensures the folder exists before saving, in case it was removed after the
            // constructor ran.
            if (!settingsFolder.exists()) {
                settingsFolder.mkdirs();
            }

            YamlConfiguration config = new YamlConfiguration();
            List<String> toggleList = new ArrayList<>();
            for (UUID uuid : toggles) {
                toggleList.add(uuid.toString());
            }

            config.set("disabled", toggleList);
            config.save(toggleFile);
        } catch (IOException e) {
            plugin.getLogger().log(Level.SEVERE, "Error saving toggles", e);
        } catch (SecurityException e) {
            plugin.getLogger().log(Level.SEVERE, "Permission denied when saving toggles", e);
        }
    }

    // ==================== Home Operations ====================

    /**
     * Homes are kept in playerdata/homes/<uuid>.yml whatever the storage type, one section per home
     * slot.
     */
    public Map<UUID, Map<Integer, HomeLocation>> loadHomes() {
        // Runs the same way in both storage modes. listFiles returns null when the homes folder
        // does not exist, which gives an empty map.
        Map<UUID, Map<Integer, HomeLocation>> homes = new ConcurrentHashMap<>();
        File[] files = homesFolder.listFiles((dir, name) -> name.endsWith(".yml"));
        if (files == null) return homes;

        for (File file : files) {
            try {
                UUID uuid = UUID.fromString(file.getName().replace(".yml", ""));
                YamlConfiguration config = YamlConfiguration.loadConfiguration(file);

                Map<Integer, HomeLocation> playerHomes = new ConcurrentHashMap<>();
                // Each top-level key is a slot number. Integer.parseInt throws
                // NumberFormatException, a subclass of IllegalArgumentException, so one
                // non-numeric key such as 'main' drops every home in that file through the catch
                // below. Missing fields read as null strings or 0.0.
                for (String slot : config.getKeys(false)) {
                    // Yaw and pitch are saved as doubles and narrowed back to float here.
                    playerHomes.put(Integer.parseInt(slot), new HomeLocation(
                            config.getString(slot + ".name"), config.getString(slot + ".world"),
                            config.getDouble(slot + ".x"), config.getDouble(slot + ".y"), config.getDouble(slot + ".z"),
                            (float) config.getDouble(slot + ".yaw"), (float) config.getDouble(slot + ".pitch")));
                }
                homes.put(uuid, playerHomes);
            } catch (IllegalArgumentException e) {
                plugin.getLogger().warning("Invalid homes file: " + file.getName());
            }
        }
        return homes;
    }

    /**
     * Writes the player's homes off the main thread, replacing the whole file.
     */
    public void savePlayerHomes(UUID uuid) {
        // The homes map is fetched on the calling thread; only building the YAML and writing the
        // file happen in the async task.
        Map<Integer, HomeLocation> homes = plugin.getHomeManager().getHomes(uuid);
        Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> {
            // A new configuration replaces the file entirely, so a slot removed from the map
            // disappears from disk; an empty map writes an empty file, which loads back as an
            // empty home map for that player.
            YamlConfiguration config = new YamlConfiguration();
            homes.forEach((slot, home) -> {
                config.set(slot + ".name", home.name());
                config.set(slot + ".world", home.world());
                config.set(slot + ".x", home.x());
                config.set(slot + ".y", home.y());
                config.set(slot + ".z", home.z());
                // Widened to double so the stored value matches the getDouble read in loadHomes.
                config.set(slot + ".yaw", (double) home.yaw());
                config.set(slot + ".pitch", (double) home.pitch());
            });
            try {
                config.save(new File(homesFolder, uuid + ".yml"));
            } catch (IOException e) {
                plugin.getLogger().warning("Failed to save homes for " + uuid + ": " + e.getMessage());
            }
        });
    }

    // ==================== Bulk Operations ====================

    /**
     * Saves all data for the plugin (async operation)
     * Individual save failures will not prevent other saves from completing
     */
    public void saveAll() {
        // The data maps are fetched inside the async task, so they reflect state when the task
        // runs, not when saveAll was called. The three saves run in sequence on that one task,
        // each with its own catch.
        Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> {
            try {
                saveStats(plugin.getStatsManager().getAllStats());
            } catch (Exception e) {
                plugin.getLogger().log(Level.SEVERE, "Error saving stats in saveAll", e);
            }

            try {
                saveBlockLists(plugin.getRequestManager().getAllBlockLists());
            } catch (Exception e) {
                plugin.getLogger().log(Level.SEVERE, "Error saving block lists in saveAll", e);
            }

            try {
                saveToggles(plugin.getRequestManager().getToggledPlayers());
            } catch (Exception e) {
                plugin.getLogger().log(Level.SEVERE, "Error saving toggles in saveAll", e);
            }
        });
    }

    /**
     * Saves all data for a specific player (async operation)
     */
    public void savePlayerData(UUID uuid) {
        // Stats are written only when the player has an entry; with none, any stats already stored
        // for that player are left unchanged.
        Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> {
            try {
                StatsManager.PlayerStats stats = plugin.getStatsManager().getAllStats().get(uuid);
                if (stats != null) {
                    savePlayerStats(uuid, stats);
                }
            } catch (Exception e) {
                plugin.getLogger().log(Level.WARNING, "Error saving player stats for " + uuid, e);
            }

            try {
                // A player with no block-list entry (the last blocked player was unblocked) is saved
                // with an empty list, which removes the stored one.
                Set<UUID> blocked = plugin.getRequestManager().getAllBlockLists().get(uuid);
                savePlayerBlockList(uuid, blocked != null ? blocked : Set.of());
            } catch (Exception e) {
                plugin.getLogger().log(Level.WARNING, "Error saving player block list for " + uuid, e);
            }
        });
    }
}
