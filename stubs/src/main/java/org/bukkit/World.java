// Stand-in for the Bukkit API: the one world of the stand-in server. It records the particles
// spawned in it (particle name and place) instead of drawing them.
package org.bukkit;

import java.util.ArrayList;
import java.util.List;

public class World {
    private final String name;
    private final List<String> particles = new ArrayList<>();

    public World(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public Location getSpawnLocation() {
        return new Location(this, 0, 64, 0);
    }

    public void spawnParticle(Particle particle, Location location, int count) {
        particles.add(particle + " " + location);
    }

    public void spawnParticle(Particle particle, Location location, int count,
                              double offsetX, double offsetY, double offsetZ, double extra) {
        // Offsets and extra are dropped in this stub; Bukkit uses them.
        spawnParticle(particle, location, count);
    }

    public List<String> getParticles() {
        return particles;
    }
}
