// Stand-in for the Minecraft server behind the Bukkit API: one world, the players who joined, the
// plug-ins, their commands, events and scheduled tasks. Everything players are sent goes to `out`.
package org.bukkit;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;

import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.InventoryView;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

public class Server {
    private final Consumer<String> out;
    private final World world = new World("world");
    private final Map<UUID, Player> players = new LinkedHashMap<>();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final PluginManager pluginManager = new PluginManager(this);
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final ConsoleCommandSender console;

    public Server(Consumer<String> out) {
        this.out = out;
        this.console = new ConsoleCommandSender(this);
        Bukkit.setServer(this);
    }

    public void print(String line) {
        out.accept(line);
    }

    public World getWorld(String name) {
        return world.getName().equals(name) ? world : null;
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    public ConsoleCommandSender getConsoleSender() {
        return console;
    }

    public Collection<Player> getOnlinePlayers() {
        return players.values().stream().filter(Player::isOnline).toList();
    }

    public Player getPlayer(UUID id) {
        Player player = players.get(id);
        return player != null && player.isOnline() ? player : null;
    }

    /** An exact name first, else the online player whose name starts with it, as servers match. */
    public Player getPlayer(String name) {
        // Of several prefix matches this takes the first to join, whereas Bukkit takes the one
        // closest in length.
        Player exact = getPlayerExact(name);
        return exact != null ? exact : getOnlinePlayers().stream()
                .filter(player -> player.getName().toLowerCase().startsWith(name.toLowerCase())).findFirst().orElse(null);
    }

    public Player getPlayerExact(String name) {
        return getOnlinePlayers().stream().filter(player -> player.getName().equalsIgnoreCase(name)).findFirst().orElse(null);
    }

    /** A player who was here keeps name and UUID when offline; an unknown one has no name. */
    public OfflinePlayer getOfflinePlayer(UUID id) {
        Player known = players.get(id);
        return known != null ? known : new Player(this, null, id, world.getSpawnLocation());
    }

    public OfflinePlayer getOfflinePlayer(String name) {
        Player known = players.get(offlineId(name));
        return known != null ? known : new Player(this, name, offlineId(name), world.getSpawnLocation());
    }

    /** The UUID an offline-mode server gives a name, so a player keeps it across restarts. */
    private static UUID offlineId(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    public Player join(String name) {
        Player player = players.computeIfAbsent(offlineId(name),
                id -> new Player(this, name, id, world.getSpawnLocation()));
        player.setOnline(true);
        print(name + " joined the game");
        return player;
    }

    public void quit(Player player) {
        player.closeInventory();
        pluginManager.callEvent(new PlayerQuitEvent(player));
        player.setOnline(false);
        print(player.getName() + " left the game");
    }

    public void registerCommand(PluginCommand command) {
        commands.put(command.getName(), command);
    }

    public PluginCommand getPluginCommand(String name) {
        return commands.get(name);
    }

    /** Runs "name args..." (a leading slash is allowed) as the sender, as a typed command is run. */
    public void dispatchCommand(CommandSender sender, String line) {
        String[] words = line.trim().replaceFirst("^/", "").split(" +");
        // Aliases are not looked up here, unlike Bukkit's command map.
        PluginCommand command = commands.get(words[0].toLowerCase());
        if (command == null) {
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
            return;
        }
        command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    /** Completions for a partly typed line; a trailing space starts a new, empty argument. */
    public List<String> tabComplete(CommandSender sender, String line) {
        List<String> words = new ArrayList<>(Arrays.asList(line.trim().replaceFirst("^/", "").split(" +")));
        if (line.endsWith(" ")) {
            words.add("");
        }
        PluginCommand command = commands.get(words.get(0).toLowerCase());
        if (command == null || words.size() < 2) {
            return List.of();
        }
        return command.tabComplete(sender, words.get(0), words.subList(1, words.size()).toArray(new String[0]));
    }

    /** A click on a raw slot of the menu the player has open (see InventoryClickEvent); false when none is open. */
    public boolean click(Player player, int slot) {
        InventoryView view = player.getOpenInventory();
        if (view == null) {
            return false;
        }
        pluginManager.callEvent(new InventoryClickEvent(view, slot));
        return true;
    }

    public void move(Player player, Location to) {
        Location from = player.getLocation();
        // The player is moved before the event and stays there, whereas Bukkit undoes a cancelled
        // move.
        player.setLocation(to);
        pluginManager.callEvent(new PlayerMoveEvent(player, from, to));
    }

    public void damage(Player player) {
        pluginManager.callEvent(new EntityDamageEvent(player));
    }

    /** Runs the given number of ticks at once; the console paces them at 20 a second. */
    public void advance(long ticks) {
        for (long i = 0; i < ticks; i++) {
            scheduler.tick();
        }
    }
}
