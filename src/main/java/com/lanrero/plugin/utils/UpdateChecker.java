package com.lanrero.plugin.utils;

import com.lanrero.plugin.LanreRo;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;

/**
 * Reads the newest version number from the address in update_checker.url and logs a notice when it
 * differs from this plugin's version. With no address set nothing is checked.
 */
public class UpdateChecker {

    private final LanreRo plugin;

    public UpdateChecker(LanreRo plugin) {
        this.plugin = plugin;
    }

    public void startUpdateChecker() {
        String address = plugin.getConfig().getString("update_checker.url", "");
        // An empty or whitespace-only address turns the check off, and so does a null one.
        if (address == null || address.isBlank()) {
            return;
        }

        // Off the main thread; a failed read is logged, not thrown.
        plugin.getServer().getScheduler().runTaskAsynchronously(plugin, () -> {
            try {
                // A malformed address throws MalformedURLException, an IOException, so it is
                // logged like a failed read.
                URLConnection connection = new URL(address).openConnection();
                // Five-second connect and read limits keep a dead host from holding the async
                // worker forever.
                connection.setConnectTimeout(5000);
                connection.setReadTimeout(5000);
                String newest;
                try (InputStream in = connection.getInputStream()) {
                    // The trimmed body is compared as exact text, so a trailing newline doesn't
                    // count. Any difference, an older version included, is logged as new.
                    newest = new String(in.readAllBytes(), StandardCharsets.UTF_8).trim();
                }
                String current = plugin.getDescription().getVersion();
                if (!newest.equals(current)) {
                    plugin.getLogger().info("A new version is available: " + newest + " (running " + current + ")");
                }
            } catch (IOException e) {
                plugin.getLogger().warning("Could not check for updates at " + address + ": " + e);
            }
        });
    }
}
