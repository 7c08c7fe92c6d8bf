/*
 * Checks what enabling the plug-in produces through the ServerTest helpers: every listed command
 * is bound to an executor, the data files are created, a config switch turns /tpainfo off, and the
 * update check reports a newer version, stays quiet on an equal one and logs a failed read. Each
 * test starts with optional config path/value pairs, then joins players and runs commands. It then
 * inspects what players were sent or what the plug-in logged.
 */
package com.lanrero.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

class StartTest extends ServerTest {

    /**
     * A name that was never registered makes getPluginCommand return null, so the loop below fails
     * with a NullPointerException instead of a failed assertion.
     */
    private static final List<String> COMMANDS = List.of("tpa", "tpahere", "tpaccept", "tpdeny", "tpacancel",
            "tpatoggle", "tpaheretoggle", "tpablock", "tpablocklist", "tpaunblock", "tpastats", "tpasettings",
            "tpainfo", "tpareload", "tpaadmin");

    @Test
    void enableGivesEveryCommandItsExecutorAndTpainfoAnswers() throws Exception {
        start();
        assertTrue(plugin.isEnabled());
        for (String command : COMMANDS) {
            // The command name is the failure message, so a failure says which command has no
            // executor.
            assertNotNull(server.getPluginCommand(command).getExecutor(), command);
        }
        assertTrue(new File(pluginsFolder, "LanreRo/messages.yml").exists());
        assertTrue(new File(pluginsFolder, "LanreRo/playerdata/stats").isDirectory());

        Player alice = join("Alice");
        run(alice, "tpainfo");
        assertTrue(got(alice, "Name: LanreRo"));
        assertTrue(got(alice, "Version: 2.1.5"));
        assertTrue(got(alice, "Author: Orrin Vale (Orv)"));
    }

    @Test
    void tpainfoCanBeTurnedOff() throws Exception {
        start("settings.enable_tpainfo_command", false);
        Player alice = join("Alice");
        run(alice, "tpainfo");
        // Comparing the whole received list also proves the disabled notice is the only line sent.
        assertEquals(List.of("chat: This command is disabled."), alice.getReceived());
    }

    @Test
    void updateCheckLogsANewerVersionAndAFailedRead() throws Exception {
        // The update URL is a file: URI inside the temporary plugins folder, so the check reads
        // local text with no network.
        File newest = new File(pluginsFolder, "newest.txt");
        Files.writeString(newest.toPath(), "9.9.9\n");
        start("update_checker.url", newest.toURI().toString());
        assertTrue(log.contains("A new version is available: 9.9.9 (running 2.1.5)"), log.toString());

        // start() only rewrites config.yml when given settings, so the restart keeps the saved URL
        // and reads the now equal version.
        Files.writeString(newest.toPath(), "2.1.5");
        // Clearing first leaves only the restarted plug-in's lines to search.
        log.clear();
        restart();
        assertFalse(log.stream().anyMatch(line -> line.contains("new version")));

        // Disable the running plug-in before a fresh start replaces the server.
        stop();
        // Pointing at a file that does not exist makes the read fail.
        start("update_checker.url", new File(pluginsFolder, "missing.txt").toURI().toString());
        assertTrue(log.stream().anyMatch(line -> line.startsWith("Could not check for updates")), log.toString());
    }
}
