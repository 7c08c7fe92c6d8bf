package com.lanrero.plugin.utils;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

public class FoliaScheduler {

    /**
     * Runs the task for the player the given number of ticks later, through the server's scheduler.
     */
    public static void runForPlayerDelayed(Plugin plugin, Player player, Runnable task, long delayTicks) {
        // The task runs on the server's main thread after delayTicks ticks; 20 ticks is about one
        // second.
        Bukkit.getScheduler().runTaskLater(plugin, task, delayTicks);
    }
}
