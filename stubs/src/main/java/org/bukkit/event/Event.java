// Stand-in for the Bukkit API: something that happened, handed to listeners' @EventHandler methods.
package org.bukkit.event;

public abstract class Event {
}
