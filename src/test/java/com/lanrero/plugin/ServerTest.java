package com.lanrero.plugin;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import me.clip.placeholderapi.PlaceholderAPIPlugin;

import org.bukkit.Server;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

/**
 * Starts LanreRo on the stand-in server the way the console does, with its data folder in a
 * temporary plugins folder, and offers the console's actions to the tests.
 */
abstract class ServerTest {

    @TempDir
    File pluginsFolder;
    Server server;
    LanreRo plugin;
    final List<String> log = new ArrayList<>();

    private final Handler logHandler = new Handler() {
        @Override
        public void publish(LogRecord record) {
            log.add(record.getMessage());
        }

        @Override
        public void flush() {
        }

        @Override
        public void close() {
        }
    };

    @BeforeEach
    void captureLog() {
        // Records go only to log here, not on to the console handler of the root logger.
        Logger.getLogger("LanreRo").setUseParentHandlers(false);
        Logger.getLogger("LanreRo").addHandler(logHandler);
    }

    @AfterEach
    void stopServer() {
        stop();
        // Removed only after stop(), so lines logged while disabling are still captured. The
        // logger outlives the test, but this handler must not.
        Logger.getLogger("LanreRo").removeHandler(logHandler);
    }

    /**
     * Starts with the bundled config.yml changed by path/value pairs, as an admin edits it.
     */
    void start(Object... settings) throws Exception {
        File config = new File(pluginsFolder, "LanreRo/config.yml");
        // With no settings the config file on disk is left as it is, so restart() runs on whatever
        // the last start wrote there.
        if (settings.length > 0) {
            YamlConfiguration yaml = new YamlConfiguration();
            try (InputStream in = getClass().getResourceAsStream("/config.yml")) {
                yaml.loadFromString(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
            // Settings come in path/value pairs. An odd count throws
            // ArrayIndexOutOfBoundsException, and a path that is not a String throws
            // ClassCastException.
            for (int i = 0; i < settings.length; i += 2) {
                yaml.set((String) settings[i], settings[i + 1]);
            }
            yaml.save(config);
        }
        server = new Server(line -> { });
        // Added before LanreRo is loaded and enabled, so a lookup of PlaceholderAPI during
        // enabling finds it.
        server.getPluginManager().addPlugin(new PlaceholderAPIPlugin());
        plugin = (LanreRo) server.getPluginManager().loadPlugin(getClass().getClassLoader(), pluginsFolder);
        server.getPluginManager().enablePlugin(plugin);
    }

    void stop() {
        // plugin is null only in a test that never started a server.
        if (plugin != null) {
            server.getPluginManager().disablePlugin(plugin);
        }
    }

    /** Stops the server and starts a new one on the same data folder. */
    void restart() throws Exception {
        stop();
        start();
    }

    Player join(String name) {
        return server.join(name);
    }

    void run(Player player, String command) {
        server.dispatchCommand(player, command);
    }

    void click(Player player, int slot) {
        server.click(player, slot);
    }

    void seconds(double seconds) {
        // 20 ticks a second, rounded: 4 s is 80 ticks, 299 s is 5980, and 0.02 s is none.
        server.advance(Math.round(seconds * 20));
    }

    /** Whether the player was sent a line holding the text, since the last clear. */
    static boolean got(Player player, String text) {
        return player.getReceived().stream().anyMatch(line -> line.contains(text));
    }

    static void clear(Player... players) {
        for (Player player : players) {
            player.getReceived().clear();
        }
    }

    /** A /tpa (or /tpahere) from one player to another, confirmed in the menu. */
    void request(Player from, String command, Player to) {
        run(from, command + " " + to.getName());
        // If the command opened no menu, the click is dropped: Server.click returns false, and
        // that is ignored here.
        click(from, 11);
    }
}
