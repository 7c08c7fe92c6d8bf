/*
 * Runs the full teleport request flow on a test server. It covers sending through the confirm and
 * selector menus; accepting, denying and cancelling; the warmup and what cancels it; cooldowns and
 * expiry. It also covers the refusals for offline, self, toggled, blocked, repeated and over-limit
 * requests. Alice stays at spawn and Bob at 100 64 100, so a teleport's destination shows which
 * player moved. Stats, the warmup state and the pending requests are read straight from the
 * plugin's managers, to check the effects that chat lines do not show.
 */
package com.lanrero.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

class RequestTest extends ServerTest {

    private Player alice;
    private Player bob;

    /** Alice stands at the spawn (0 64 0), Bob at 100 64 100. */
    private void startWithPlayers(Object... settings) throws Exception {
        start(settings);
        alice = join("Alice");
        bob = join("Bob");
        server.move(bob, new Location(bob.getWorld(), 100, 64, 100));
    }

    /**
     * Accepting takes two steps, the command and then slot 11 of the confirm menu, and each accept
     * in these tests goes through both.
     */
    private void accept() {
        run(bob, "tpaccept");
        click(bob, 11);
    }

    @Test
    void tpaSendsTheRequestWithButtonsAndCountsIt() throws Exception {
        startWithPlayers();
        run(alice, "tpa Bob");
        // tpa with a name opens a confirm menu first; nothing is sent until slot 11 is clicked.
        assertTrue(got(alice, "menu: ᴛᴘᴀ ʀᴇQᴜᴇꜱᴛ | 11 ✔ Send Request, 13 Bob, 15 ✖ Cancel"));
        click(alice, 11);

        assertTrue(got(alice, "chat: Teleport request sent to Bob."));
        assertTrue(got(alice, "actionbar: Request sent to Bob"));
        assertTrue(got(alice, "sound: ENTITY_EXPERIENCE_ORB_PICKUP"));
        assertTrue(got(bob, "chat: Alice wants to teleport to you. [✔ ACCEPT]  [✖ DENY] [/tpaccept, /tpdeny]"));
        assertTrue(got(bob, "actionbar: New request from Alice"));
        assertTrue(got(bob, "sound: ENTITY_PLAYER_LEVELUP"));
        // Sending counts one sent request for Alice and one received request for Bob.
        assertEquals(1, plugin.getStatsManager().getStats(alice).requestsSent.get());
        assertEquals(1, plugin.getStatsManager().getStats(bob).requestsReceived.get());
    }

    @Test
    void cancelOrAClickBesideTheButtonsOfTheConfirmMenuSendsNothing() throws Exception {
        startWithPlayers();
        // In a 27-slot view, raw slot 27 is the player's slot 9, so raw slot 29 is her own slot
        // 11, which holds this paper.
        alice.getInventory().setItem(11, new ItemStack(Material.PAPER));
        run(alice, "tpa Bob");
        // Alice's own slot 11, below the 27-slot menu, is no Send button.
        click(alice, 29);
        // An empty menu slot is cancelled too, so an item on the cursor cannot be put into it.
        InventoryClickEvent onEmptySlot = new InventoryClickEvent(alice.getOpenInventory(), 0);
        // The event is fired directly with raw slot 0 so that its cancelled flag can be read back.
        server.getPluginManager().callEvent(onEmptySlot);
        assertTrue(onEmptySlot.isCancelled());
        // Cancel closes the menu with a message, and nothing at all reaches Bob.
        click(alice, 15);
        assertTrue(got(alice, "chat: Cancelled."));
        assertFalse(plugin.getRequestManager().hasActiveRequest(bob));
        assertTrue(bob.getReceived().isEmpty());
    }

    @Test
    void aHeadInThePlayerSelectorOpensTheConfirmMenu() throws Exception {
        startWithPlayers();
        run(alice, "tpa");
        // With no name, tpa opens a selector of other online players' heads; Bob's head is in slot
        // 0.
        assertTrue(got(alice, "menu: Select a Player | 0 Bob"));
        click(alice, 0);
        assertTrue(got(alice, "menu: ᴛᴘᴀ ʀᴇQᴜᴇꜱᴛ"));
        click(alice, 11);
        assertTrue(plugin.getRequestManager().hasSentRequestTo(alice, bob));
    }

    @Test
    void aChosenPlayerWhoLeftIsNotTakenForOneWithALongerName() throws Exception {
        startWithPlayers();
        alice.addPermission("lanrero.bypass.cooldown");
        // Bobby's name starts with Bob; the checks below make sure a Bob who has gone is never
        // resolved to Bobby.
        Player bobby = join("Bobby");
        run(alice, "tpa");
        // Bob quits while the selector is open, so clicking his head finds him offline.
        server.quit(bob);
        click(alice, 0);
        assertTrue(got(alice, "chat: That player is not online!"));

        // Bob rejoins only to be named in tpa, then leaves before Send is clicked, and no request
        // may land on Bobby.
        server.join("Bob");
        run(alice, "tpa Bob");
        server.quit(bob);
        click(alice, 11);
        assertFalse(plugin.getRequestManager().hasActiveRequest(bobby));

        request(alice, "tpa", bobby);
        run(bobby, "tpaccept");
        // Alice leaves between Bobby's tpaccept and his click, and Alice2 joins; the accept must
        // report her as gone rather than accept.
        server.quit(alice);
        join("Alice2");
        click(bobby, 11);
        assertTrue(got(bobby, "chat: That player is no longer online!"));
        assertFalse(got(bobby, "You accepted"));
    }

    @Test
    void anAcceptedTpaTeleportsTheRequesterToTheAccepterAfterTheWarmup() throws Exception {
        startWithPlayers();
        request(alice, "tpa", bob);
        run(bob, "tpaccept");
        assertTrue(got(bob, "menu: ᴛᴘᴀ - ᴄᴏɴꜰɪʀᴍ? | 11 ✔ ᴀᴄᴄᴇᴘᴛ, 13 Alice, 15 ✖ ᴅᴇɴʏ"));
        click(bob, 11);
        assertTrue(got(bob, "chat: You accepted the request from Alice."));
        assertTrue(got(alice, "chat: Bob accepted your teleport request."));
        // The warmup here is 3 seconds: after 3 seconds Alice is still at x 0, and the teleport
        // lands within the next second.
        assertTrue(got(alice, "chat: Teleporting in 3 seconds"));
        assertEquals(1, plugin.getStatsManager().getStats(bob).requestsAccepted.get());

        seconds(3);
        assertEquals(0, alice.getLocation().getX());
        seconds(1);
        assertTrue(got(alice, "teleport: world 100.0 64.0 100.0"));
        assertTrue(got(alice, "chat: Teleported to Bob."));
        // The back location is where Alice stood before the teleport, at x 0 at spawn.
        assertEquals(0, plugin.getRequestManager().getBackLocation(alice).getX());
        // The player who moved gets a sent teleport, and the player moved to gets a received one.
        assertEquals(1, plugin.getStatsManager().getStats(alice).teleportsSent.get());
        assertEquals(1, plugin.getStatsManager().getStats(bob).teleportsReceived.get());
    }

    @Test
    void anAcceptedTpahereMovesTheAccepterToTheRequester() throws Exception {
        startWithPlayers();
        run(alice, "tpahere");
        // Unlike tpa, tpahere with no name prints the usage line instead of opening a selector.
        assertTrue(got(alice, "chat: Usage: /tpahere <player>"));

        request(alice, "tpahere", bob);
        assertTrue(got(bob, "chat: Alice wants you to teleport to them."));
        accept();
        seconds(4);
        // For tpahere the accepter, Bob, is moved to Alice at spawn, and Alice stays where she is.
        assertTrue(got(bob, "teleport: world 0.0 64.0 0.0"));
        assertFalse(got(alice, "teleport:"));
        assertEquals(1, plugin.getStatsManager().getStats(bob).teleportsSent.get());
        assertEquals(1, plugin.getStatsManager().getStats(alice).teleportsReceived.get());
    }

    @Test
    void tpacceptNeedsARequestAndItsCancelKeepsIt() throws Exception {
        startWithPlayers();
        run(bob, "tpaccept");
        assertTrue(got(bob, "chat: You have no pending teleport request."));

        request(alice, "tpa", bob);
        run(bob, "tpaccept");
        // Slot 15 only closes the confirm menu: the request stays pending and no teleport follows.
        click(bob, 15);
        assertTrue(plugin.getRequestManager().hasActiveRequest(bob));
        seconds(4);
        assertFalse(got(alice, "teleport:"));
    }

    @Test
    void movingOrDamageCancelsTheWarmupUnlessBypassed() throws Exception {
        startWithPlayers();
        // The cooldown bypass lets Alice send the many requests of this test back to back.
        alice.addPermission("lanrero.bypass.cooldown");

        request(alice, "tpa", bob);
        accept();
        // A 5-block move during the warmup cancels it, with cancel_on_movement at its default.
        server.move(alice, new Location(alice.getWorld(), 5, 64, 0));
        assertTrue(got(alice, "chat: Teleport cancelled!"));

        // Damage cancels only with settings.cancel_on_damage.
        request(alice, "tpa", bob);
        accept();
        // The first hit leaves the warmup running while cancel_on_damage is unset; once it is set,
        // a second hit ends the warmup.
        server.damage(alice);
        assertTrue(plugin.getWarmupManager().hasWarmup(alice));
        plugin.getConfig().set("settings.cancel_on_damage", true);
        server.damage(alice);
        assertFalse(plugin.getWarmupManager().hasWarmup(alice));
        seconds(4);
        assertFalse(got(alice, "teleport:"));
        // A cancelled warmup counts no teleport.
        assertEquals(0, plugin.getStatsManager().getStats(alice).teleportsSent.get());

        // Moving cancels only with settings.cancel_on_movement.
        plugin.getConfig().set("settings.cancel_on_movement", false);
        request(alice, "tpa", bob);
        accept();
        // With cancel_on_movement false, PlayerMoveListener no longer passes the move on, so the
        // teleport still happens.
        server.move(alice, new Location(alice.getWorld(), 0, 64, 5));
        seconds(4);
        assertTrue(got(alice, "teleport: world 100.0 64.0 100.0"));

        plugin.getConfig().set("settings.cancel_on_movement", true);
        // With both settings on, the two bypass permissions let the move and the hit through
        // without cancelling.
        alice.addPermission("lanrero.bypass.movement");
        alice.addPermission("lanrero.bypass.damage");
        // Output is cleared so that the teleport check below only sees this round.
        clear(alice);
        request(alice, "tpa", bob);
        accept();
        server.move(alice, new Location(alice.getWorld(), 0, 64, 9));
        server.damage(alice);
        seconds(4);
        assertTrue(got(alice, "teleport: world 100.0 64.0 100.0"));

        // A destination who leaves during the warmup is not followed.
        clear(alice);
        request(alice, "tpa", bob);
        accept();
        // Bob quits during the warmup, so when it ends Alice is told he is offline instead of
        // being moved.
        server.quit(bob);
        seconds(4);
        assertFalse(got(alice, "teleport:"));
        assertFalse(got(alice, "Teleported to Bob"));
        assertTrue(got(alice, "chat: That player is not online!"));
    }

    @Test
    void tpdenyRemovesTheRequestAndTellsBoth() throws Exception {
        startWithPlayers();
        request(alice, "tpa", bob);
        run(bob, "tpdeny");
        assertTrue(got(bob, "chat: You denied the request from Alice."));
        assertTrue(got(alice, "chat: Bob denied your teleport request."));
        assertFalse(plugin.getRequestManager().hasActiveRequest(bob));
        // Denying counts one denied request for the player who denied.
        assertEquals(1, plugin.getStatsManager().getStats(bob).requestsDenied.get());

        run(bob, "tpdeny");
        assertTrue(got(bob, "chat: You have no pending teleport request."));
    }

    @Test
    void tpacancelRemovesTheSentRequest() throws Exception {
        startWithPlayers();
        request(alice, "tpa", bob);
        run(alice, "tpacancel");
        assertTrue(got(alice, "chat: Your teleport request was cancelled."));
        assertTrue(got(bob, "chat: Alice cancelled their teleport request."));
        assertFalse(plugin.getRequestManager().hasActiveRequest(bob));

        run(alice, "tpacancel");
        assertTrue(got(alice, "chat: You have no pending teleport request."));
    }

    @Test
    void theCooldownRefusesRequestsUntilItHasPassed() throws Exception {
        // With a 1-second cooldown, the first request makes the next tpa and tpahere wait.
        startWithPlayers("settings.tpa_cooldown", 1);
        request(alice, "tpa", bob);
        run(alice, "tpacancel");
        clear(alice);
        run(alice, "tpa Bob");
        run(alice, "tpahere Bob");
        // Each refusal sends a chat line saying to wait and an action-bar countdown, and no menu
        // opens.
        assertEquals(2, alice.getReceived().stream().filter(line -> line.startsWith("chat: Please wait ")).count());
        assertTrue(got(alice, "actionbar: ⏱ Cooldown: "));
        assertFalse(got(alice, "menu:"));

        // Real time is slept here, not server ticks, and 1.1 seconds outlasts the 1-second
        // cooldown.
        Thread.sleep(1100);
        run(alice, "tpa Bob");
        assertTrue(got(alice, "menu: ᴛᴘᴀ ʀᴇQᴜᴇꜱᴛ"));

        // Carol has the bypass, so a second tpa right after her request gets no reply telling her
        // to wait.
        Player carol = join("Carol");
        carol.addPermission("lanrero.bypass.cooldown");
        request(carol, "tpa", bob);
        run(carol, "tpa Bob");
        assertFalse(got(carol, "Please wait"));
    }

    @Test
    void anUnansweredRequestExpires() throws Exception {
        // A timeout of 0 lets the request expire at once; the real sleep passes the timeout, and
        // seconds(10) runs the server long enough for the expiry to be noticed.
        startWithPlayers("settings.tpa_request_timeout", 0);
        request(alice, "tpa", bob);
        Thread.sleep(1100);
        seconds(10);
        assertTrue(got(bob, "chat: The teleport request from Alice expired."));
        assertTrue(got(alice, "chat: Your teleport request to Bob expired."));
        assertFalse(plugin.getRequestManager().hasActiveRequest(bob));
    }

    @Test
    void requestsToOfflinePlayersOrYourselfAreRefused() throws Exception {
        startWithPlayers();
        // Both commands refuse an offline name before any menu opens.
        run(alice, "tpa Nobody");
        run(alice, "tpahere Nobody");
        assertEquals(2, alice.getReceived().stream().filter(line -> line.equals("chat: That player is not online!")).count());

        // Naming yourself is refused, and going through the full request helper to yourself is
        // refused too and stores no request.
        run(alice, "tpahere Alice");
        assertTrue(got(alice, "chat: You cannot send a request to yourself!"));
        clear(alice);
        request(alice, "tpa", alice);
        assertTrue(got(alice, "chat: You cannot send a request to yourself!"));
        assertFalse(plugin.getRequestManager().hasActiveRequest(alice));
    }

    @Test
    void eachKindOfRequestFollowsItsOwnSwitch() throws Exception {
        startWithPlayers();
        alice.addPermission("lanrero.bypass.cooldown");
        // Bob turns off tpa requests only.
        run(bob, "tpatoggle off");
        run(alice, "tpa Bob");
        assertTrue(got(alice, "chat: Bob is not accepting teleport requests."));

        // /tpa off, /tpahere on: a here request still arrives.
        request(alice, "tpahere", bob);
        assertTrue(got(bob, "chat: Alice wants you to teleport to them."));
        // Alice cancels so that her next here request is not refused as a repeat.
        run(alice, "tpacancel");

        run(bob, "tpaheretoggle off");
        run(alice, "tpahere Bob");
        assertTrue(got(alice, "chat: Bob is not accepting TPAHere requests."));

        // The switch is read again when the request is confirmed.
        run(bob, "tpaheretoggle on");
        clear(alice);
        run(alice, "tpahere Bob");
        run(bob, "tpaheretoggle off");
        click(alice, 11);
        assertTrue(got(alice, "chat: Bob is not accepting TPAHere requests."));
        assertFalse(plugin.getRequestManager().hasActiveRequest(bob));
    }

    @Test
    void blockedRepeatedAndOverTheLimitRequestsAreRefused() throws Exception {
        startWithPlayers();
        alice.addPermission("lanrero.bypass.cooldown");
        Player carol = join("Carol");

        // Carol's block refuses both tpa and tpahere from Alice.
        run(carol, "tpablock Alice");
        run(alice, "tpa Carol");
        assertTrue(got(alice, "chat: Carol has blocked you."));
        run(alice, "tpahere Carol");
        assertEquals(2, alice.getReceived().stream().filter(line -> line.equals("chat: Carol has blocked you.")).count());

        request(alice, "tpa", bob);
        // A second request to the same player while the first is still pending is refused.
        request(alice, "tpa", bob);
        assertTrue(got(alice, "chat: You already sent a request to that player."));

        // With max_pending_requests set to 1 while running, Alice's still-pending request to Bob
        // fills the limit, so her request to Carol is refused.
        plugin.getConfig().set("settings.max_pending_requests", 1);
        run(carol, "tpaunblock Alice");
        request(alice, "tpa", carol);
        assertTrue(got(alice, "chat: You already have 1 pending requests."));
        assertFalse(plugin.getRequestManager().hasActiveRequest(carol));
    }
}
