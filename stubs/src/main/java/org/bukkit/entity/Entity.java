// Stand-in for the Bukkit API: something in the world that events can name.
package org.bukkit.entity;

public interface Entity {
}
