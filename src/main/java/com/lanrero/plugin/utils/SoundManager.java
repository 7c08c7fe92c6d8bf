/*
 * Plays feedback sounds for teleport requests, menus and warm-ups, each named by a config key
 * under sounds with a built-in default name. Every public method ends in the private playSound.
 * That method checks the player's sound switch, resolves the name to a Sound constant and plays it
 * at the player's own location. Resolution tries the exact constant name first, then a keyword
 * search over all Sound values, so a name unknown to the running server can still map to a similar
 * sound. All sounds use volume 1.0 and pitch 1.0, except the cancelled warm-up sound.
 */
package com.lanrero.plugin.utils;

import com.lanrero.plugin.LanreRo;

import org.bukkit.Sound;
import org.bukkit.entity.Player;

public class SoundManager {
    private final LanreRo plugin;

    public SoundManager(LanreRo plugin) {
        this.plugin = plugin;
    }

    public void playRequestSentSound(Player player) {
        // getString falls back to the default only when the key is absent. A configured value is
        // used as written, including a name unknown to the server.
        String soundName = plugin.getConfig().getString("sounds.tpa_request_sent", "ENTITY_EXPERIENCE_ORB_PICKUP");
        playSound(player, soundName, 1.0f, 1.0f);
    }

    public void playRequestReceivedSound(Player player) {
        String soundName = plugin.getConfig().getString("sounds.tpa_request_received", "ENTITY_PLAYER_LEVELUP");
        playSound(player, soundName, 1.0f, 1.0f);
    }

    public void playAcceptSound(Player player) {
        String soundName = plugin.getConfig().getString("sounds.tpa_accept", "ENTITY_ENDERMAN_TELEPORT");
        playSound(player, soundName, 1.0f, 1.0f);
    }

    public void playDenySound(Player player) {
        String soundName = plugin.getConfig().getString("sounds.tpa_deny", "ENTITY_VILLAGER_NO");
        playSound(player, soundName, 1.0f, 1.0f);
    }

    public void playExpiredSound(Player player) {
        String soundName = plugin.getConfig().getString("sounds.tpa_expired", "ENTITY_ITEM_BREAK");
        playSound(player, soundName, 1.0f, 1.0f);
    }

    public void playToggleEnabledSound(Player player) {
        String soundName = plugin.getConfig().getString("sounds.tpa_toggle_enabled", "BLOCK_NOTE_BLOCK_BASS");
        playSound(player, soundName, 1.0f, 1.0f);
    }

    public void playToggleDisabledSound(Player player) {
        String soundName = plugin.getConfig().getString("sounds.tpa_toggle_disabled", "BLOCK_NOTE_BLOCK_PLING");
        playSound(player, soundName, 1.0f, 1.0f);
    }

    public void playCancelSound(Player player) {
        String soundName = plugin.getConfig().getString("sounds.tpa_cancel", "BLOCK_FIRE_EXTINGUISH");
        playSound(player, soundName, 1.0f, 1.0f);
    }

    public void playGUIOpenSound(Player player) {
        String soundName = plugin.getConfig().getString("sounds.gui_open", "BLOCK_CHEST_OPEN");
        playSound(player, soundName, 1.0f, 1.0f);
    }

    public void playGUIClickSound(Player player) {
        String soundName = plugin.getConfig().getString("sounds.gui_click", "UI_BUTTON_CLICK");
        playSound(player, soundName, 1.0f, 1.0f);
    }

    public void playWarmupSound(Player player) {
        String soundName = plugin.getConfig().getString("sounds.warmup_start", "BLOCK_BELL_USE");
        playSound(player, soundName, 1.0f, 1.0f);
    }

    public void playWarmupCancelledSound(Player player) {
        String soundName = plugin.getConfig().getString("sounds.warmup_cancelled", "ENTITY_BLAZE_HURT");
        // Pitch 0.8 plays this sound lower than the normal 1.0.
        playSound(player, soundName, 1.0f, 0.8f);
    }

    public void playBackSound(Player player) {
        String soundName = plugin.getConfig().getString("sounds.tpa_back", "ENTITY_ENDERMAN_TELEPORT");
        playSound(player, soundName, 1.0f, 1.0f);
    }

    public void playBlockSound(Player player) {
        String soundName = plugin.getConfig().getString("sounds.player_blocked", "BLOCK_IRON_DOOR_CLOSE");
        playSound(player, soundName, 1.0f, 1.0f);
    }

    /**
     * This lets callers pass a raw config name, as the warm-up tick sound does, always at volume
     * and pitch 1.0.
     */
    public void playSound(Player player, String soundName) {
        playSound(player, soundName, 1.0f, 1.0f);
    }

    /**
     * Nothing plays to a player whose sounds are off. An unknown name that matches nothing is
     * skipped without a message; only exceptions from playing are logged.
     */
    private void playSound(Player player, String soundName, float volume, float pitch) {
        // The switch is checked before name resolution, so a player with sounds off never triggers
        // the keyword scan.
        if (!plugin.getRequestManager().hasSoundsEnabled(player)) return;
        try {
            Sound sound = getSound(soundName);
            // getSound returns null when no constant matches in any search pass, and then nothing
            // plays.
            if (sound != null) {
                player.playSound(player.getLocation(), sound, volume, pitch);
            }
        } catch (Exception e) {
            plugin.getLogger().warning("Could not play sound: " + soundName);
        }
    }

    private Sound getSound(String name) {
        try {
            // valueOf needs the exact constant name, case included. Any mismatch throws
            // IllegalArgumentException and falls through to the keyword search.
            return Sound.valueOf(name);
        } catch (IllegalArgumentException e) {
            return getFallbackSound(name);
        }
    }

    private Sound getFallbackSound(String name) {
        // Known default names map to hand-picked keyword sets. For example,
        // ENTITY_ENDERMAN_TELEPORT searches for ENDERMAN and TELEPORT.
        switch (name) {
            case "ENTITY_EXPERIENCE_ORB_PICKUP":
            case "ENTITY_PLAYER_LEVELUP":
                return findSimilarSound("ORB", "PICKUP", "LEVEL");
            case "ENTITY_ENDERMAN_TELEPORT":
                return findSimilarSound("ENDERMAN", "TELEPORT");
            case "ENTITY_VILLAGER_NO":
                return findSimilarSound("VILLAGER", "NO");
            case "ENTITY_ITEM_BREAK":
                return findSimilarSound("ITEM", "BREAK");
            case "BLOCK_NOTE_BLOCK_BASS":
            case "BLOCK_NOTE_BLOCK_PLING":
            case "BLOCK_NOTE_BLOCK_HAT":
                return findSimilarSound("NOTE", "BASS", "PLING", "HAT");
            case "BLOCK_FIRE_EXTINGUISH":
                return findSimilarSound("FIRE", "EXTINGUISH");
            case "BLOCK_CHEST_OPEN":
                return findSimilarSound("CHEST", "OPEN");
            case "UI_BUTTON_CLICK":
                return findSimilarSound("BUTTON", "CLICK", "UI");
            case "BLOCK_BELL_USE":
                return findSimilarSound("BELL", "USE");
            case "ENTITY_BLAZE_HURT":
                return findSimilarSound("BLAZE", "HURT");
            case "BLOCK_IRON_DOOR_CLOSE":
                return findSimilarSound("DOOR", "IRON", "CLOSE");
            case "ENTITY_ENDER_DRAGON_FLAP":
                return findSimilarSound("ENDER", "DRAGON", "FLAP");
            default:
                // Any other name is split on underscores. For example, ENTITY_FOO_BAR becomes
                // ENTITY, FOO and BAR, so repeated words count twice in the first pass.
                return findSimilarSound(name.split("_"));
        }
    }

    /**
     * Keywords match as substrings, so NO also matches inside longer words such as NOTE. Each pass
     * returns the first constant in values() order that qualifies, not the one with the most
     * matches.
     */
    private Sound findSimilarSound(String... keywords) {
        for (Sound sound : Sound.values()) {
            String soundName = sound.name();
            int matches = 0;
            for (String keyword : keywords) {
                if (soundName.contains(keyword)) {
                    matches++;
                }
            }
            // A constant qualifies in this first pass once two keyword matches are counted.
            if (matches >= 2) {
                return sound;
            }
        }

        // This second pass accepts a constant that contains any single keyword.
        for (Sound sound : Sound.values()) {
            String soundName = sound.name();
            for (String keyword : keywords) {
                if (soundName.contains(keyword)) {
                    return sound;
                }
            }
        }

        // This last resort returns any click or button sound, so a null result happens only when
        // even that finds nothing.
        for (Sound sound : Sound.values()) {
            if (sound.name().contains("CLICK") || sound.name().contains("BUTTON")) {
                return sound;
            }
        }

        return null;
    }
}
