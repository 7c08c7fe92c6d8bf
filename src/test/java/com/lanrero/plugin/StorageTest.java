/*
 * Checks that block lists, /tpa toggles and request stats survive a restart, both in YAML files
 * and in a MySQL-protocol database. It also checks that an unreachable database falls back to
 * YAML, that bad files and entries are skipped with a log line, and that autosave runs at five
 * minutes. play() builds a known state, and assertPlayedStateIsBack restarts and reads it back
 * through the managers. The database test also reads the tables over JDBC. removeDatabaseRows
 * deletes the three players' rows after every test so runs do not see each other's data.
 */
package com.lanrero.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanrero.plugin.storage.DataManager;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.bukkit.entity.Player;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class StorageTest extends ServerTest {

    /** The MariaDB server of this kind of machine, given to the plug-in through its settings. */
    private static final Object[] DATABASE = {"storage.type", "DATABASE", "storage.database.host", "127.0.0.1",
            "storage.database.port", 3306, "storage.database.database", "test",
            "storage.database.username", "root", "storage.database.password", ""};

    /**
     * Set by joinAll; each new server gives new Player objects, so these are replaced after every
     * restart.
     */
    private Player alice;
    private Player bob;
    private Player carol;

    private void joinAll() {
        alice = join("Alice");
        bob = join("Bob");
        carol = join("Carol");
    }

    /** Alice blocks Bob and Carol and unblocks Carol, Bob turns /tpa off, Carol's teleport to Alice completes. */
    private void play() {
        joinAll();
        run(alice, "tpablock Bob");
        run(alice, "tpablock Carol");
        // Unblocking Carol leaves only Bob in Alice's list, so the restart checks both a kept and
        // a removed entry.
        run(alice, "tpaunblock Carol");
        run(bob, "tpatoggle off");
        request(carol, "tpa", alice);
        // Alice accepts and confirms in her own menu at slot 11, the same slot request() clicks.
        run(alice, "tpaccept");
        click(alice, 11);
        // Four seconds is 80 ticks, the time allowed for the accepted teleport to finish.
        seconds(4);
        assertTrue(got(carol, "teleport:"));
    }

    /** After a restart the state of play() is back. */
    private void assertPlayedStateIsBack() throws Exception {
        restart();
        // The restart made a new server, so the players must join again before the managers can be
        // asked about them.
        joinAll();
        assertTrue(plugin.getRequestManager().isBlocked(alice, bob));
        assertFalse(plugin.getRequestManager().isBlocked(alice, carol));
        assertFalse(plugin.getRequestManager().isAcceptingRequests(bob));
        assertTrue(plugin.getRequestManager().isAcceptingRequests(carol));
        // Carol's one /tpa and Alice's one accept are the only counted actions in play().
        assertEquals(1, plugin.getStatsManager().getStats(carol).requestsSent.get());
        assertEquals(1, plugin.getStatsManager().getStats(alice).requestsAccepted.get());

        // The last blocked player unblocked: the stored list goes too.
        run(alice, "tpaunblock Bob");
        restart();
        assertFalse(plugin.getRequestManager().isBlocked(join("Alice"), join("Bob")));
    }

    @AfterEach
    void removeDatabaseRows() throws SQLException {
        // Same host, port, database and credentials as the DATABASE settings.
        try (Connection connection = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/test", "root", "")) {
            // Each entry is a table plus its key column, so the statement reads like "DELETE FROM
            // lanrero_stats WHERE uuid = ?".
            for (String table : new String[] {"lanrero_stats WHERE uuid", "lanrero_blocks WHERE player_uuid",
                    "lanrero_toggles WHERE uuid"}) {
                for (String name : new String[] {"Alice", "Bob", "Carol"}) {
                    try (PreparedStatement delete = connection.prepareStatement("DELETE FROM " + table + " = ?")) {
                        // getOfflinePlayer(name) derives the same UUID join does, so the rows of
                        // all three names are found.
                        delete.setString(1, server.getOfflinePlayer(name).getUniqueId().toString());
                        delete.executeUpdate();
                    } catch (SQLException e) {
                        // The table was never made: nothing to remove.
                    }
                }
            }
        }
    }

    /**
     * Runs a one-parameter query and returns the first column of the first row; COUNT(*) always
     * yields a row, but requests_sent needs the player's row or getInt throws.
     */
    private int count(String sql, Player player) throws SQLException {
        try (Connection connection = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/test", "root", "");
             PreparedStatement statement = connection.prepareStatement(sql)) {
            statement.setString(1, player.getUniqueId().toString());
            try (ResultSet rows = statement.executeQuery()) {
                rows.next();
                return rows.getInt(1);
            }
        }
    }

    @Test
    void yamlKeepsStatsBlockListsAndTogglesAcrossARestart() throws Exception {
        start();
        // The bundled config, with no settings changed, selects YAML.
        assertEquals(DataManager.StorageType.YAML, plugin.getDataManager().getStorageType());
        play();
        assertPlayedStateIsBack();
        // Alice's block list was emptied, so her block file is removed rather than left empty.
        assertFalse(new File(pluginsFolder, "LanreRo/playerdata/blocks/" + alice.getUniqueId() + ".yml").exists());
    }

    @Test
    void theDatabaseKeepsTheSameAcrossARestart() throws Exception {
        start(DATABASE);
        assertEquals(DataManager.StorageType.DATABASE, plugin.getDataManager().getStorageType());
        play();
        stop();
        // Read after stop: one block row for Alice (Bob), one toggle row for Bob, and Carol's
        // requests_sent of 1.
        assertEquals(1, count("SELECT COUNT(*) FROM lanrero_blocks WHERE player_uuid = ?", alice));
        assertEquals(1, count("SELECT COUNT(*) FROM lanrero_toggles WHERE uuid = ?", bob));
        assertEquals(1, count("SELECT requests_sent FROM lanrero_stats WHERE uuid = ?", carol));
        assertPlayedStateIsBack();
        assertEquals(0, count("SELECT COUNT(*) FROM lanrero_blocks WHERE player_uuid = ?", alice));
        // Under database storage no stats folder is created at all.
        assertFalse(new File(pluginsFolder, "LanreRo/playerdata/stats").exists());
    }

    @Test
    void anUnreachableDatabaseFallsBackToYaml() throws Exception {
        Object[] closedPort = DATABASE.clone();
        // Index 5 holds the port value, so the port becomes 1, where the connection should fail;
        // cloning keeps the shared array intact.
        closedPort[5] = 1;
        start(closedPort);
        assertEquals(DataManager.StorageType.YAML, plugin.getDataManager().getStorageType());
        // contains compares whole messages, so the three leading spaces must match.
        assertTrue(log.contains("   Falling back to YAML storage"), log.toString());
        assertTrue(new File(pluginsFolder, "LanreRo/playerdata/blocks").isDirectory());
    }

    @Test
    void filesAndEntriesThatAreNotUUIDsAreSkipped() throws Exception {
        start();
        play();
        stop();
        File blocks = new File(pluginsFolder, "LanreRo/playerdata/blocks/" + alice.getUniqueId() + ".yml");
        // Appends a list entry that is not a UUID to Alice's block file.
        Files.writeString(blocks.toPath(), Files.readString(blocks.toPath()) + "- not-a-uuid\n");
        // notes.yml is not a UUID file name, in both the stats and blocks folders.
        Files.writeString(new File(pluginsFolder, "LanreRo/playerdata/stats/notes.yml").toPath(), "requestsSent: 4\n");
        Files.writeString(new File(pluginsFolder, "LanreRo/playerdata/blocks/notes.yml").toPath(), "blocked: []\n");
        log.clear();
        start();
        assertTrue(log.contains("Invalid stats file: notes.yml"), log.toString());
        assertTrue(log.contains("Invalid block list file: notes.yml"), log.toString());
        assertTrue(log.contains("Invalid blocked UUID in " + blocks.getName()), log.toString());
        // The two files written by play() load; notes.yml is not counted.
        assertTrue(log.contains("Loaded stats for 2 players"), log.toString());
        // The bad entry is skipped without losing Alice's block on Bob.
        assertTrue(plugin.getRequestManager().isBlocked(join("Alice"), join("Bob")));
    }

    @Test
    void autosaveWritesEveryFiveMinutes() throws Exception {
        start();
        joinAll();
        request(alice, "tpa", bob);
        File stats = new File(pluginsFolder, "LanreRo/playerdata/stats/" + alice.getUniqueId() + ".yml");
        // 299 seconds is 5980 ticks, still short of the 6000 that make five minutes.
        seconds(299);
        assertFalse(stats.exists());
        // One more second reaches tick 6000, when the autosave writes Alice's stats file.
        seconds(1);
        assertTrue(Files.readString(stats.toPath()).contains("requestsSent: 1"));
    }
}
