// Stand-in for the Bukkit API: a chat line a player typed.
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;

public class AsyncPlayerChatEvent extends Event {
    private final Player player;
    private final String message;

    public AsyncPlayerChatEvent(Player player, String message) {
        this.player = player;
        this.message = message;
    }

    public Player getPlayer() {
        return player;
    }

    public String getMessage() {
        return message;
    }

    /** Accepted and ignored: the stand-in broadcasts no chat, so a cancelled line changes nothing. */
    public void setCancelled(boolean cancelled) {
    }
}
