/*
 * Builds a 27-slot chest menu that shows four per-player on/off settings (sounds, animations, TPA
 * requests, TPAHere requests) and flips one of them when its slot is clicked. open reads every
 * current value from the request manager, picks an icon and an action word for each state, fills
 * the lore from message keys, then opens the menu and plays an open sound. handleClick reads one
 * current value, stores its negation, tells the player, plays a sound and calls open again so the
 * icons show the new state. The slots filled in open (10, 12, 14, 16) must stay in step with the
 * cases in handleClick, and both methods do nothing useful while the request manager is null.
 */
package com.lanrero.plugin.gui;

import com.lanrero.plugin.LanreRo;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class SettingsGUI {

    /**
     * Held for the whole life of the menu; every other call in the class goes through it.
     */
    private final LanreRo plugin;
    /**
     * The same player is both the one whose settings are read and written and the one who sees the
     * menu.
     */
    private final Player player;

    public SettingsGUI(LanreRo plugin, Player player) {
        this.plugin = plugin;
        this.player = player;
    }

    public void open() {
        // Checked before any message lookup, so a half-started plugin gets an error line instead
        // of a menu.
        if (plugin.getRequestManager() == null) {
            player.sendMessage(plugin.colorize("&cError: Plugin not initialized!"));
            return;
        }

        String title = plugin.getMessageManager().getMessage("gui_settings_title");
        // 27 slots are three rows of nine, so the toggles at 10, 12, 14 and 16 sit in the middle
        // row and the book at 22 is centred in the bottom row.
        Inventory inv = Bukkit.createInventory(null, 27, plugin.colorize(title));

        // The four values are read once here, so the items show the state at the moment of
        // opening; after a toggle, handleClick rebuilds the whole menu through open.
        boolean soundsEnabled = plugin.getRequestManager().hasSoundsEnabled(player);
        boolean animationsEnabled = plugin.getRequestManager().hasAnimationsEnabled(player);
        boolean tpaEnabled = plugin.getRequestManager().isAcceptingRequests(player);
        boolean tpaHereEnabled = plugin.getRequestManager().isAcceptingHereRequests(player);

        // The state picks both the icon and the %action% word: with sounds on the item is a note
        // block whose click line says "disable", with sounds off a gray dye saying "enable".
        ItemStack soundsItem = createToggleItem(
                soundsEnabled ? Material.NOTE_BLOCK : Material.GRAY_DYE,
                plugin.getMessageManager().getMessage("gui_settings_sounds"),
                soundsEnabled,
                plugin.getMessageManager().getMessage("gui_settings_sounds_desc"),
                plugin.getMessageManager().getMessage("gui_settings_sounds_click")
                        .replace("%action%", soundsEnabled ? "disable" : "enable")
        );
        inv.setItem(10, soundsItem);

        ItemStack animationsItem = createToggleItem(
                animationsEnabled ? Material.FIREWORK_STAR : Material.GRAY_DYE,
                plugin.getMessageManager().getMessage("gui_settings_animations"),
                animationsEnabled,
                plugin.getMessageManager().getMessage("gui_settings_animations_desc"),
                plugin.getMessageManager().getMessage("gui_settings_animations_click")
                        .replace("%action%", animationsEnabled ? "disable" : "enable")
        );
        inv.setItem(12, animationsItem);

        ItemStack tpaItem = createToggleItem(
                tpaEnabled ? Material.ENDER_PEARL : Material.BARRIER,
                plugin.getMessageManager().getMessage("gui_settings_tpa"),
                tpaEnabled,
                plugin.getMessageManager().getMessage("gui_settings_tpa_desc"),
                plugin.getMessageManager().getMessage("gui_settings_tpa_click")
                        .replace("%action%", tpaEnabled ? "disable" : "enable")
        );
        inv.setItem(14, tpaItem);

        ItemStack tpaHereItem = createToggleItem(
                tpaHereEnabled ? Material.ENDER_EYE : Material.BARRIER,
                plugin.getMessageManager().getMessage("gui_settings_tpahere"),
                tpaHereEnabled,
                plugin.getMessageManager().getMessage("gui_settings_tpahere_desc"),
                plugin.getMessageManager().getMessage("gui_settings_tpahere_click")
                        .replace("%action%", tpaHereEnabled ? "disable" : "enable")
        );
        inv.setItem(16, tpaHereItem);

        ItemStack info = createItem(Material.BOOK,
                "&eInformation",
                "&7Configure your TPA preferences",
                "&7Click items to toggle settings"
        );
        // No case in handleClick covers slot 22, so clicking the book changes nothing.
        inv.setItem(22, info);

        player.openInventory(inv);
        plugin.getSoundManager().playGUIOpenSound(player);
    }

    /**
     * Lore is laid out as the grey description, an empty spacer line, a "Status:" line built from
     * the enabled or disabled message, and the action line in yellow.
     */
    private ItemStack createToggleItem(Material material, String name, boolean enabled, String description, String action) {
        String statusKey = enabled ? "gui_settings_sounds_enabled" : "gui_settings_sounds_disabled";
        String status = plugin.getMessageManager().getMessage(statusKey);
        return createItem(material, name,
                "&7" + description,
                "",
                "&7Status: " + status,
                "&e" + action
        );
    }

    /**
     * Every name and lore line is passed through colorize, so callers may use '&' colour codes;
     * lore is set only when at least one line is given.
     */
    private ItemStack createItem(Material material, String name, String... lore) {
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();
        // getItemMeta can return null for some materials, in which case the item is returned bare.
        if (meta != null) {
            meta.setDisplayName(plugin.colorize(name));
            if (lore.length > 0) {
                List<String> loreList = new ArrayList<>();
                for (String line : lore) {
                    loreList.add(plugin.colorize(line));
                }
                meta.setLore(loreList);
            }
            // The meta is written back because Bukkit hands out a copy, and changes to it are lost
            // otherwise.
            item.setItemMeta(meta);
        }
        return item;
    }

    /**
     * Only slots 10, 12, 14 and 16 do anything; any other slot falls through the switch untouched.
     */
    public void handleClick(int slot) {
        if (plugin.getRequestManager() == null) {
            return;
        }

        switch (slot) {
            case 10:
                // The old value is read before the write so the message can name the new state:
                // true is stored as false and the player is told "disabled".
                boolean soundsEnabled = plugin.getRequestManager().hasSoundsEnabled(player);
                plugin.getRequestManager().setSoundsEnabled(player, !soundsEnabled);
                player.sendMessage(plugin.colorize(soundsEnabled ? "&7Sounds &cdisabled" : "&7Sounds &aenabled"));
                plugin.getSoundManager().playGUIClickSound(player);
                // Reopening builds a fresh inventory, which replaces the open one and shows the
                // changed icon and status.
                open();
                break;

            case 12:
                boolean animationsEnabled = plugin.getRequestManager().hasAnimationsEnabled(player);
                plugin.getRequestManager().setAnimationsEnabled(player, !animationsEnabled);
                player.sendMessage(plugin.colorize(animationsEnabled ? "&7Animations &cdisabled" : "&7Animations &aenabled"));
                plugin.getSoundManager().playGUIClickSound(player);
                open();
                break;

            case 14:
                boolean tpaEnabled = plugin.getRequestManager().isAcceptingRequests(player);
                plugin.getRequestManager().setAcceptingRequests(player, !tpaEnabled);
                player.sendMessage(plugin.colorize(tpaEnabled ?
                        plugin.getMessageManager().getMessage("tpa_toggle_disabled") :
                        plugin.getMessageManager().getMessage("tpa_toggle_enabled")
                ));
                // The sound follows the new state: a value that was false is now true, so the
                // enabled sound plays.
                if (!tpaEnabled) {
                    plugin.getSoundManager().playToggleEnabledSound(player);
                } else {
                    plugin.getSoundManager().playToggleDisabledSound(player);
                }
                open();
                break;

            case 16:
                boolean tpaHereEnabled = plugin.getRequestManager().isAcceptingHereRequests(player);
                plugin.getRequestManager().setAcceptingHereRequests(player, !tpaHereEnabled);
                player.sendMessage(plugin.colorize(tpaHereEnabled ?
                        "&c» &cYou will no longer receive TPAHere requests!" :
                        "&a» &aYou will now receive TPAHere requests!"
                ));
                if (!tpaHereEnabled) {
                    plugin.getSoundManager().playToggleEnabledSound(player);
                } else {
                    plugin.getSoundManager().playToggleDisabledSound(player);
                }
                open();
                break;
        }
    }
}
