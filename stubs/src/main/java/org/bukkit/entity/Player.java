// Stand-in for the Bukkit API: a player of the stand-in server. It keeps name, UUID, place, granted
// permissions and open menu, and records (and prints) everything the player is sent.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.StringJoiner;
import java.util.UUID;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.BaseComponent;

import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

/**
 * Here Player is a class with a public constructor; Bukkit's Player is an interface the server
 * supplies.
 */
public class Player implements CommandSender, OfflinePlayer, Entity {
    private final Server server;
    private final String name;
    private final UUID id;
    private final Set<String> permissions = new HashSet<>();
    private final List<String> received = new ArrayList<>();
    private final Spigot spigot = new Spigot();
    private final Inventory inventory = new Inventory(36, "Inventory");
    private Location location;
    private boolean online;
    private InventoryView openView;

    public Player(Server server, String name, UUID id, Location location) {
        this.server = server;
        this.name = name;
        this.id = id;
        this.location = location;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public UUID getUniqueId() {
        return id;
    }

    @Override
    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    @Override
    public Player getPlayer() {
        return online ? this : null;
    }

    @Override
    public boolean hasPermission(String permission) {
        return permissions.contains(permission);
    }

    public void addPermission(String permission) {
        permissions.add(permission);
    }

    @Override
    public void sendMessage(String message) {
        receive("chat", message);
    }

    public Spigot spigot() {
        return spigot;
    }

    public Location getLocation() {
        return location.clone();
    }

    public void setLocation(Location location) {
        this.location = location.clone();
    }

    public World getWorld() {
        return location.getWorld();
    }

    public boolean teleport(Location destination) {
        // No PlayerTeleportEvent is called, and the move always succeeds; Bukkit's teleport can
        // return false.
        setLocation(destination);
        receive("teleport", destination.toString());
        return true;
    }

    public void playSound(Location where, Sound sound, float volume, float pitch) {
        receive("sound", sound.name());
    }

    public void openInventory(Inventory inventory) {
        // Returns nothing and calls no InventoryOpenEvent, whereas Bukkit returns the opened
        // InventoryView.
        openView = new InventoryView(this, inventory);
        StringJoiner slots = new StringJoiner(", ", inventory.getTitle() + " | ", "");
        for (int slot = 0; slot < inventory.getSize(); slot++) {
            ItemStack item = inventory.getItem(slot);
            if (item != null && item.getItemMeta() != null && item.getItemMeta().getDisplayName() != null
                    && !item.getItemMeta().getDisplayName().isBlank()) {
                slots.add(slot + " " + item.getItemMeta().getDisplayName());
            }
        }
        receive("menu", slots.toString());
    }

    public Inventory getInventory() {
        return inventory;
    }

    public InventoryView getOpenInventory() {
        // Null when no menu is open; Bukkit then gives the view of the player's own inventory.
        return openView;
    }

    public void closeInventory() {
        // Calls no InventoryCloseEvent, which Bukkit fires when a menu closes.
        openView = null;
    }

    /** What the player was sent, each as "kind: text" without colour codes, oldest first. */
    public List<String> getReceived() {
        return received;
    }

    private void receive(String kind, String text) {
        String line = kind + ": " + text.replaceAll("(?i)§[0-9a-fk-orx]", "");
        received.add(line);
        server.print("[" + name + "] " + line);
    }

    /** Chat components: text, and the commands its buttons run, in brackets after it. */
    public class Spigot {
        public void sendMessage(BaseComponent... components) {
            sendMessage(ChatMessageType.CHAT, components);
        }

        public void sendMessage(ChatMessageType type, BaseComponent... components) {
            List<String> commands = new ArrayList<>();
            collectCommands(Arrays.asList(components), commands);
            String text = BaseComponent.toPlainText(components) + (commands.isEmpty() ? "" : " " + commands);
            receive(type == ChatMessageType.ACTION_BAR ? "actionbar" : "chat", text);
        }

        private void collectCommands(List<BaseComponent> components, List<String> commands) {
            for (BaseComponent component : components) {
                if (component.getClickEvent() != null) {
                    commands.add(component.getClickEvent().getValue());
                }
                if (component.getExtra() != null) {
                    collectCommands(component.getExtra(), commands);
                }
            }
        }
    }
}
