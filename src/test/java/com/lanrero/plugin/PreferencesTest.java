/*
 * Drives the preference and admin commands through a test server with Alice at spawn and Bob at
 * 100 64 100. It checks the replies, sounds, menus, saved file and manager state that each command
 * produces. It covers both request toggles, blocking and the block list, the settings-menu
 * switches, the stats menu and its permission, reloading, /tpaadmin, and player-name tab
 * completion. Replies are matched against the lines a player received, each prefixed by its kind,
 * such as chat:, sound: or menu:.
 */
package com.lanrero.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class PreferencesTest extends ServerTest {

    private Player alice;
    private Player bob;

    /**
     * Every test starts its own server and puts Bob 100 blocks away along both axes, so particles
     * or teleports at each player can be told apart.
     */
    @BeforeEach
    void startWithPlayers() throws Exception {
        start();
        alice = join("Alice");
        bob = join("Bob");
        server.move(bob, new Location(bob.getWorld(), 100, 64, 100));
    }

    /** The lore of a slot of the menu the player has open, without colour codes. */
    private static String lore(Player player, int slot) {
        // Joins the lore lines of the slot's item with " | " and strips each § with the character
        // after it, so "§aStatus: Enabled" becomes "Status: Enabled".
        return String.join(" | ", player.getOpenInventory().getTopInventory().getItem(slot).getItemMeta().getLore())
                .replaceAll("§.", "");
    }

    @Test
    void eachToggleSwitchesItsOwnKindOfRequest() throws Exception {
        run(alice, "tpatoggle off");
        assertTrue(got(alice, "chat: You are no longer accepting TPA requests."));
        // The toggle is already written to playerdata/settings/toggles.yml by the time the command
        // returns.
        assertTrue(Files.readString(new File(pluginsFolder, "LanreRo/playerdata/settings/toggles.yml").toPath())
                .contains(alice.getUniqueId().toString()));
        // The argument is matched regardless of case: OFF counts as off and gets the
        // already-disabled reply.
        run(alice, "tpatoggle OFF");
        assertTrue(got(alice, "chat: TPA is already disabled!"));
        // Turning off tpa leaves tpahere requests allowed, because each switch is separate.
        assertTrue(plugin.getRequestManager().isAcceptingHereRequests(alice));

        run(alice, "tpaheretoggle off");
        assertTrue(got(alice, "You are no longer accepting TPAHere requests!"));
        run(alice, "tpatoggle on");
        assertTrue(got(alice, "chat: You are now accepting TPA requests."));
        run(alice, "tpaheretoggle on");
        assertTrue(got(alice, "You are now accepting TPAHere requests!"));
        run(alice, "tpaheretoggle on");
        assertTrue(got(alice, "chat: TPAHere is already enabled!"));

        // With no argument the help is printed, and an argument other than on or off prints the
        // usage line.
        run(alice, "tpatoggle");
        assertTrue(got(alice, "chat: TPA Toggle Commands:"));
        run(alice, "tpaheretoggle maybe");
        assertTrue(got(alice, "chat: Usage: /tpaheretoggle <on|off>"));
    }

    @Test
    void blockAndUnblockWithTheirRefusals() {
        run(alice, "tpablock Bob");
        assertTrue(got(alice, "chat: Bob is now blocked."));
        // Blocking also plays the iron door sound to the player who blocked.
        assertTrue(got(alice, "sound: BLOCK_IRON_DOOR_CLOSE"));
        assertTrue(plugin.getRequestManager().isBlocked(alice, bob));

        // Each refusal has its own reply: blocking again, blocking yourself, giving no name, and
        // naming a player who is offline.
        run(alice, "tpablock Bob");
        assertTrue(got(alice, "chat: Bob is already blocked."));
        run(alice, "tpablock Alice");
        assertTrue(got(alice, "chat: You cannot block yourself!"));
        run(alice, "tpablock");
        assertTrue(got(alice, "chat: Usage: /tpablock <player>"));
        run(alice, "tpablock Nobody");
        assertTrue(got(alice, "chat: That player is not online!"));

        run(alice, "tpaunblock");
        assertTrue(got(alice, "chat: Usage: /tpaunblock <player>"));
        // Unblocking a name that is not blocked, even your own, gives the not-blocked reply rather
        // than a self refusal.
        run(alice, "tpaunblock Alice");
        assertTrue(got(alice, "chat: Alice is not blocked."));
        run(alice, "tpaunblock Bob");
        assertTrue(got(alice, "chat: Bob is no longer blocked."));
        assertFalse(plugin.getRequestManager().isBlocked(alice, bob));
    }

    @Test
    void tpablocklistNamesTheBlockedPlayers() {
        run(alice, "tpablocklist");
        assertTrue(got(alice, "chat: You have not blocked anyone."));
        // Carol joins so that she is online, since tpablock refuses offline names.
        join("Carol");
        run(alice, "tpablock Bob");
        run(alice, "tpablock Carol");
        run(alice, "tpablocklist");
        // Only the count prefix is matched here; the names are checked on their own, so their
        // order does not matter.
        assertTrue(got(alice, "chat: Blocked players (2): "));
        assertTrue(got(alice, "Bob") && got(alice, "Carol"));
    }

    @Test
    void settingsSwitchesTakeEffectForThatPlayer() {
        // The bypass lets Bob send several requests in a row in this test.
        bob.addPermission("lanrero.bypass.cooldown");
        run(alice, "tpasettings");
        // After the title, the menu line gives each slot number with its item name: 10 is sounds,
        // 12 is animations, and 14 and 16 are the two request switches.
        assertTrue(got(alice, "menu: TPA Settings | 10 Sounds, 12 Animations, 14 TPA Requests, 16 TPAHere Requests"));
        assertTrue(lore(alice, 10).contains("Status: Enabled"));

        click(alice, 10);
        assertTrue(got(alice, "chat: Sounds disabled"));
        assertTrue(lore(alice, 10).contains("Status: Disabled"));
        // Earlier lines are cleared, so the sound checks below only see the new request.
        clear(alice, bob);
        request(bob, "tpa", alice);
        assertTrue(got(bob, "sound:"));
        // With her sounds off, Alice hears nothing, while Bob still hears his.
        assertFalse(got(alice, "sound:"));

        run(alice, "tpasettings");
        click(alice, 12);
        assertTrue(got(alice, "chat: Animations disabled"));
        // Alice denies Bob's pending request: the angry-villager particles appear one block above
        // Bob, whose animations are on, and none appear above Alice at spawn.
        run(alice, "tpdeny");
        List<String> particles = alice.getWorld().getParticles();
        assertTrue(particles.contains("VILLAGER_ANGRY world 100.0 65.0 100.0"), particles.toString());
        assertFalse(particles.contains("VILLAGER_ANGRY world 0.0 65.0 0.0"), particles.toString());

        run(alice, "tpasettings");
        // Slot 14, then slot 16, turn off Alice's tpa and tpahere switches, and Bob's next
        // requests confirm each one.
        click(alice, 14);
        run(bob, "tpa Alice");
        assertTrue(got(bob, "chat: Alice is not accepting teleport requests."));
        click(alice, 16);
        run(bob, "tpahere Alice");
        assertTrue(got(bob, "chat: Alice is not accepting TPAHere requests."));
    }

    @Test
    void tpastatsShowsTheCountsAndOthersNeedThePermission() {
        request(alice, "tpa", bob);
        run(alice, "tpastats");
        // Slot 4 shows the player's name in capitals between the symbols.
        assertTrue(got(alice, "menu: TPA Statistics | 4 ⚡ ALICE ⚡"));
        // After one sent request, slot 10 reads 1 for Alice and slot 16 reads 0; for Bob, who
        // received it, slot 16 reads 1 further down.
        assertTrue(lore(alice, 10).contains("Total: 1"));
        assertTrue(lore(alice, 16).contains("Total: 0"));
        // Clicking slot 13 closes the menu.
        click(alice, 13);
        assertNull(alice.getOpenInventory());

        // Without lanrero.stats.others, naming another player still opens Alice's own stats rather
        // than refusing.
        run(alice, "tpastats Bob");
        assertTrue(got(alice, "menu: TPA Statistics | 4 ⚡ ALICE ⚡"));
        alice.addPermission("lanrero.stats.others");
        run(alice, "tpastats Bob");
        assertTrue(got(alice, "menu: TPA Statistics | 4 ⚡ BOB ⚡"));
        assertTrue(lore(alice, 16).contains("Total: 1"));
        // With the permission, a name that is not found gives the not-found reply.
        run(alice, "tpastats Nobody");
        assertTrue(got(alice, "chat: » Player not found!"));
    }

    @Test
    void reloadNeedsTheAdminPermissionAndRereadsConfigAndMessages() throws Exception {
        // Both ways of reloading refuse without lanrero.admin, so the same denial arrives twice.
        run(alice, "tpareload");
        run(alice, "tpaadmin reload");
        assertEquals(2, alice.getReceived().stream().filter(line -> line.equals("chat: You do not have permission to do that.")).count());

        Path messages = new File(pluginsFolder, "LanreRo/messages.yml").toPath();
        // Editing both files on disk before reloading proves that both are read again: the message
        // text changes, and settings.tpa_cooldown goes from 30 to 7.
        Files.writeString(messages, Files.readString(messages).replace("Configuration and messages reloaded.", "Fresh texts."));
        Path config = new File(pluginsFolder, "LanreRo/config.yml").toPath();
        Files.writeString(config, Files.readString(config).replace("tpa_cooldown: 30", "tpa_cooldown: 7"));
        alice.addPermission("lanrero.admin");
        run(alice, "tpareload");
        assertTrue(got(alice, "chat: Fresh texts."));
        assertEquals(7, plugin.getConfig().getInt("settings.tpa_cooldown", 30));
        // tpaadmin reload does the same and sends the new text a second time.
        run(alice, "tpaadmin reload");
        assertEquals(2, alice.getReceived().stream().filter(line -> line.equals("chat: Fresh texts.")).count());
    }

    @Test
    void tpaadminStatsHelpUnknownAndCompletion() {
        request(alice, "tpa", bob);
        alice.addPermission("lanrero.admin");
        run(alice, "tpaadmin stats");
        // After one tpa, the stats reply shows 1 active request and 2 online players.
        assertTrue(got(alice, "chat: Active Requests: 1"));
        assertTrue(got(alice, "chat: Online Players: 2"));
        assertTrue(got(alice, "chat: Version: 2.1.5"));
        run(alice, "tpaadmin");
        assertTrue(got(alice, "chat: /tpaadmin reload - Reload configuration"));
        run(alice, "tpaadmin fly");
        assertTrue(got(alice, "chat: Unknown subcommand. Use /tpaadmin for help."));
        // Completing after "tpaadmin " offers both subcommands.
        assertEquals(List.of("reload", "stats"), server.tabComplete(alice, "tpaadmin "));
    }

    @Test
    void playerNamesCompleteForTheFourCommands() {
        join("Bella");
        // Completion keeps the online order and ignores case, so "b" matches Bob and Bella, while
        // "BE" matches only Bella.
        assertEquals(List.of("Bob", "Bella"), server.tabComplete(alice, "tpa b"));
        // An empty argument matches every online player, the sender included.
        assertEquals(List.of("Alice", "Bob", "Bella"), server.tabComplete(alice, "tpahere "));
        assertEquals(List.of("Bella"), server.tabComplete(alice, "tpablock BE"));
        assertEquals(List.of("Alice"), server.tabComplete(alice, "tpaunblock a"));
        // A second argument gets no suggestions, since only a single argument is completed.
        assertEquals(List.of(), server.tabComplete(alice, "tpa Bob x"));
    }
}
