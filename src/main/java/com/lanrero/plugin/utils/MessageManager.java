package com.lanrero.plugin.utils;

import com.lanrero.plugin.LanreRo;

import java.io.File;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * Texts shown to players, read from messages.yml in the data folder; the bundled file is copied
 * there on first start, so an admin can edit it and reload.
 */
public class MessageManager {

    private final LanreRo plugin;
    private FileConfiguration messages;

    public MessageManager(LanreRo plugin) {
        this.plugin = plugin;
        reload();
    }

    public void reload() {
        File file = new File(plugin.getDataFolder(), "messages.yml");
        // saveResource runs only when the file is absent and with replace false, so an admin's
        // edits survive every reload.
        if (!file.exists()) {
            plugin.saveResource("messages.yml", false);
        }
        // The file is read again on each reload, so edited texts show without a restart.
        messages = YamlConfiguration.loadConfiguration(file);
    }

    /**
     * The text with its & colour codes; an unknown key gives a text naming it, never null, so callers
     * can chain replace.
     */
    public String getMessage(String key) {
        // An unknown key such as no_permission gives "&cMissing message: no_permission".
        return messages.getString(key, "&cMissing message: " + key);
    }
}
