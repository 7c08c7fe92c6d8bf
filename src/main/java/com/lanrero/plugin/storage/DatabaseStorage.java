/*
 * Loads and saves per-player stats, block lists and request toggles through one JDBC connection,
 * opened in the constructor, which also creates the three tables if they are missing. Loads read a
 * whole table into concurrent maps or sets and skip rows whose UUID does not parse. Stats are
 * upserted one player at a time with ON DUPLICATE KEY UPDATE. A block list, or the whole toggle
 * table, is replaced by a delete and re-insert inside inTransaction, which rolls back on an
 * SQLException. close ends the shared connection, so it belongs after every other call.
 */
package com.lanrero.plugin.storage;

import com.lanrero.plugin.LanreRo;
import com.lanrero.plugin.managers.StatsManager;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps stats, block lists and toggles in a MySQL or MariaDB database, with the same meaning as the
 * YAML files: one stats row per player, one row per blocked player, one row per player who turned
 * requests off. One connection serves every call, so the calls are synchronized.
 */
public class DatabaseStorage {

    private final LanreRo plugin;
    /**
     * Opened once and shared by every method; inTransaction switches its auto-commit off and on
     * again, so its state is shared by all callers.
     */
    private final Connection connection;

    /**
     * The body handed to inTransaction; unlike Runnable, it may throw SQLException.
     */
    private interface SqlWork {
        void run() throws SQLException;
    }

    /**
     * Connects to jdbc:db_type://host:port/database and creates the tables that are missing.
     */
    public DatabaseStorage(LanreRo plugin, String dbType, String host, int port, String database,
                           String username, String password) throws SQLException {
        this.plugin = plugin;
        this.connection = DriverManager.getConnection(
                "jdbc:" + dbType + "://" + host + ":" + port + "/" + database, username, password);

        // IF NOT EXISTS makes these statements harmless on every start; a table that already
        // exists is left as it is, even if its columns differ.
        try (Statement statement = connection.createStatement()) {
            statement.executeUpdate("CREATE TABLE IF NOT EXISTS lanrero_stats (uuid VARCHAR(36) PRIMARY KEY, "
                    + "teleports_sent INT NOT NULL, teleports_received INT NOT NULL, requests_sent INT NOT NULL, "
                    + "requests_received INT NOT NULL, requests_accepted INT NOT NULL, requests_denied INT NOT NULL)");
            // The two-column key lets one player block many others but rejects the same pair
            // twice.
            statement.executeUpdate("CREATE TABLE IF NOT EXISTS lanrero_blocks (player_uuid VARCHAR(36) NOT NULL, "
                    + "blocked_uuid VARCHAR(36) NOT NULL, PRIMARY KEY (player_uuid, blocked_uuid))");
            // The table has only a uuid column: a row being present is what marks that player's
            // requests as off.
            statement.executeUpdate("CREATE TABLE IF NOT EXISTS lanrero_toggles (uuid VARCHAR(36) PRIMARY KEY)");
        }
    }

    // ==================== Stats ====================

    public synchronized Map<UUID, StatsManager.PlayerStats> loadStats() throws SQLException {
        // A ConcurrentHashMap, so the caller can read and update the returned map from several
        // threads.
        Map<UUID, StatsManager.PlayerStats> stats = new ConcurrentHashMap<>();
        try (Statement statement = connection.createStatement();
             ResultSet rows = statement.executeQuery("SELECT uuid, teleports_sent, teleports_received, requests_sent, "
                     + "requests_received, requests_accepted, requests_denied FROM lanrero_stats")) {
            while (rows.next()) {
                // Columns are read by their position in the SELECT list: column 1 is the uuid and
                // columns 2 to 7 are the six counters, in the same order.
                UUID uuid = parseUUID(rows.getString(1));
                // parseUUID has already logged the bad value, so the row is just dropped.
                if (uuid == null) {
                    continue;
                }
                StatsManager.PlayerStats playerStats = new StatsManager.PlayerStats();
                playerStats.teleportsSent.set(rows.getInt(2));
                playerStats.teleportsReceived.set(rows.getInt(3));
                playerStats.requestsSent.set(rows.getInt(4));
                playerStats.requestsReceived.set(rows.getInt(5));
                playerStats.requestsAccepted.set(rows.getInt(6));
                playerStats.requestsDenied.set(rows.getInt(7));
                stats.put(uuid, playerStats);
            }
        }
        plugin.getLogger().info("Loaded stats for " + stats.size() + " players");
        return stats;
    }

    /**
     * Each entry is its own upsert, with no enclosing transaction, so a failure part-way leaves
     * the earlier players saved and stops at the failing one.
     */
    public synchronized void saveStats(Map<UUID, StatsManager.PlayerStats> stats) throws SQLException {
        for (Map.Entry<UUID, StatsManager.PlayerStats> entry : stats.entrySet()) {
            savePlayerStats(entry.getKey(), entry.getValue());
        }
    }

    public synchronized void savePlayerStats(UUID uuid, StatsManager.PlayerStats stats) throws SQLException {
        // Each counter is read once into this array, so the insert half and the update half bind
        // the same snapshot.
        int[] values = {stats.teleportsSent.get(), stats.teleportsReceived.get(), stats.requestsSent.get(),
                stats.requestsReceived.get(), stats.requestsAccepted.get(), stats.requestsDenied.get()};
        try (PreparedStatement statement = connection.prepareStatement("INSERT INTO lanrero_stats (uuid, "
                + "teleports_sent, teleports_received, requests_sent, requests_received, requests_accepted, "
                + "requests_denied) VALUES (?, ?, ?, ?, ?, ?, ?) ON DUPLICATE KEY UPDATE teleports_sent = ?, "
                + "teleports_received = ?, requests_sent = ?, requests_received = ?, requests_accepted = ?, "
                + "requests_denied = ?")) {
            statement.setString(1, uuid.toString());
            // Placeholder 1 is the uuid, 2 to 7 are the insert values and 8 to 13 are the update
            // values; with six values, i = 0 binds 2 and 8, and i = 5 binds 7 and 13.
            for (int i = 0; i < values.length; i++) {
                statement.setInt(2 + i, values[i]);
                statement.setInt(2 + values.length + i, values[i]);
            }
            statement.executeUpdate();
        }
    }

    // ==================== Block lists ====================

    public synchronized Map<UUID, Set<UUID>> loadBlockLists() throws SQLException {
        Map<UUID, Set<UUID>> blockLists = new ConcurrentHashMap<>();
        try (Statement statement = connection.createStatement();
             ResultSet rows = statement.executeQuery("SELECT player_uuid, blocked_uuid FROM lanrero_blocks")) {
            while (rows.next()) {
                UUID player = parseUUID(rows.getString(1));
                UUID blocked = parseUUID(rows.getString(2));
                if (player != null && blocked != null) {
                    // Rows for the same player are gathered into one concurrent set, created the
                    // first time that player appears.
                    blockLists.computeIfAbsent(player, k -> ConcurrentHashMap.newKeySet()).add(blocked);
                }
            }
        }
        plugin.getLogger().info("Loaded block lists for " + blockLists.size() + " players");
        return blockLists;
    }

    /**
     * Only the players in the map are rewritten, each in its own transaction; rows of players
     * missing from the map stay as they are.
     */
    public synchronized void saveBlockLists(Map<UUID, Set<UUID>> blockLists) throws SQLException {
        for (Map.Entry<UUID, Set<UUID>> entry : blockLists.entrySet()) {
            savePlayerBlockList(entry.getKey(), entry.getValue());
        }
    }

    /**
     * Replaces the player's rows with the given set; an empty set removes them all.
     */
    public synchronized void savePlayerBlockList(UUID uuid, Set<UUID> blocked) throws SQLException {
        // The delete and the inserts share one transaction, so a failed insert brings back the old
        // rows rather than leaving a half-written list.
        inTransaction(() -> {
            try (PreparedStatement delete = connection.prepareStatement("DELETE FROM lanrero_blocks WHERE player_uuid = ?");
                 PreparedStatement insert = connection.prepareStatement(
                         "INSERT INTO lanrero_blocks (player_uuid, blocked_uuid) VALUES (?, ?)")) {
                delete.setString(1, uuid.toString());
                delete.executeUpdate();
                for (UUID blockedUUID : blocked) {
                    insert.setString(1, uuid.toString());
                    insert.setString(2, blockedUUID.toString());
                    insert.executeUpdate();
                }
            }
        });
    }

    // ==================== Toggles ====================

    /**
     * The players who turned requests off.
     */
    public synchronized Set<UUID> loadToggles() throws SQLException {
        // newKeySet gives a concurrent set, so the caller can change the result from other
        // threads.
        Set<UUID> toggles = ConcurrentHashMap.newKeySet();
        try (Statement statement = connection.createStatement();
             ResultSet rows = statement.executeQuery("SELECT uuid FROM lanrero_toggles")) {
            while (rows.next()) {
                UUID uuid = parseUUID(rows.getString(1));
                if (uuid != null) {
                    toggles.add(uuid);
                }
            }
        }
        plugin.getLogger().info("Loaded toggle status for " + toggles.size() + " players");
        return toggles;
    }

    /**
     * Replaces the whole table, as the YAML branch rewrites its whole file.
     */
    public synchronized void saveToggles(Set<UUID> toggles) throws SQLException {
        // The table is emptied and refilled inside one transaction, so an empty set clears it and
        // a failure keeps the old rows.
        inTransaction(() -> {
            try (Statement delete = connection.createStatement();
                 PreparedStatement insert = connection.prepareStatement("INSERT INTO lanrero_toggles (uuid) VALUES (?)")) {
                delete.executeUpdate("DELETE FROM lanrero_toggles");
                for (UUID uuid : toggles) {
                    insert.setString(1, uuid.toString());
                    insert.executeUpdate();
                }
            }
        });
    }

    /**
     * An error is logged rather than thrown, so the caller's shutdown carries on.
     */
    public synchronized void close() {
        try {
            connection.close();
        } catch (SQLException e) {
            plugin.getLogger().warning("Error closing database connection: " + e.getMessage());
        }
    }

    /**
     * Not synchronized itself; it is only called from synchronized methods, which keep the lock
     * while auto-commit is off.
     */
    private void inTransaction(SqlWork work) throws SQLException {
        connection.setAutoCommit(false);
        try {
            work.run();
            // The commit happens only if the whole body ran without throwing.
            connection.commit();
        } catch (SQLException e) {
            // The rollback undoes the partial work, then the same exception goes on to the caller.
            connection.rollback();
            throw e;
        } finally {
            // Auto-commit is turned back on in every case, so later single statements, such as the
            // stats upsert, commit on their own.
            connection.setAutoCommit(true);
        }
    }

    /**
     * A row whose UUID does not parse is skipped with a warning, as the YAML loaders skip bad files.
     */
    private UUID parseUUID(String text) {
        try {
            // fromString throws IllegalArgumentException for text that is not a UUID; that case is
            // turned into null here.
            return UUID.fromString(text);
        } catch (IllegalArgumentException e) {
            plugin.getLogger().warning("Invalid UUID in database: " + text);
            return null;
        }
    }
}
