/*
 * Checks the plugin's PlaceholderAPI values on a test server after real commands: request counts,
 * toggle state, pending and received requests, and the block list. It also checks the defaults
 * given for an offline player, and that unknown keys for an online player and other plugins' keys
 * are left as typed.
 */
package com.lanrero.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;

import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

class PlaceholderTest extends ServerTest {

    @Test
    void placeholdersFollowARealRequest() throws Exception {
        start();
        Player alice = join("Alice");
        Player bob = join("Bob");
        assertEquals("0", PlaceholderAPI.setPlaceholders(alice, "%lanrero_requests_sent%"));
        request(alice, "tpa", bob);
        // One sent tpa raises Alice's sent count and her pending count to 1, while her toggle
        // still reads Enabled.
        assertEquals("1 Enabled 1", PlaceholderAPI.setPlaceholders(alice,
                "%lanrero_requests_sent% %lanrero_toggle% %lanrero_pending_count%"));
        assertEquals("Yes 1", PlaceholderAPI.setPlaceholders(bob, "%lanrero_has_pending% %lanrero_requests_received%"));

        // Bob's block and toggle-off show up in his own placeholders as the blocked name and
        // Disabled.
        run(bob, "tpablock Alice");
        run(bob, "tpatoggle off");
        assertEquals("Alice Disabled", PlaceholderAPI.setPlaceholders(bob, "%lanrero_blocked_list% %lanrero_toggle%"));
    }

    @Test
    void offlinePlayersGetDefaultsAndUnknownKeysStay() throws Exception {
        start();
        Player alice = join("Alice");
        server.quit(alice);
        // For the player who quit, even the unknown key becomes 0, while for online Bob below it
        // is left as typed, like the other plugin's key.
        assertEquals("N/A 0 0", PlaceholderAPI.setPlaceholders(alice,
                "%lanrero_toggle% %lanrero_requests_sent% %lanrero_anything%"));
        assertEquals("%lanrero_anything% %other_toggle%", PlaceholderAPI.setPlaceholders(join("Bob"),
                "%lanrero_anything% %other_toggle%"));
    }
}
