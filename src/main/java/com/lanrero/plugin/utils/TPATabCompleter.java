package com.lanrero.plugin.utils;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

/**
 * Completes the player argument of /tpa, /tpahere, /tpablock and /tpaunblock with the names of
 * online players that start with what was typed, ignoring case.
 */
public class TPATabCompleter implements TabCompleter {

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        List<String> names = new ArrayList<>();
        // Only the first argument is completed; "tpa Bob x" has two arguments and gets an empty
        // list.
        if (args.length == 1) {
            String typed = args[0].toLowerCase();
            for (Player online : Bukkit.getOnlinePlayers()) {
                if (online.getName().toLowerCase().startsWith(typed)) {
                    // The match ignores case, but the name is added as spelled, so "BE" offers
                    // "Bella". Order follows getOnlinePlayers.
                    names.add(online.getName());
                }
            }
        }
        return names;
    }
}
