package com.lanrero.plugin.models;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;

/**
 * A saved home: its name and where it is, by world name so it can be stored.
 */
public record HomeLocation(String name, String world, double x, double y, double z, float yaw, float pitch) {

    /**
     * The location must have a world. Only the world's name is kept, so the record can be stored
     * as plain values.
     */
    public static HomeLocation fromLocation(String name, Location location) {
        return new HomeLocation(name, location.getWorld().getName(), location.getX(), location.getY(),
                location.getZ(), location.getYaw(), location.getPitch());
    }

    /**
     * Null when the home's world is not loaded.
     */
    public Location toBukkitLocation() {
        World loaded = Bukkit.getWorld(world);
        return loaded == null ? null : new Location(loaded, x, y, z, yaw, pitch);
    }
}
