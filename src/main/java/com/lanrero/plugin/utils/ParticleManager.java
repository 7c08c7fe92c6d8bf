/*
 * Spawns short particle effects around a player for the teleport, warm-up, cancel, accept and deny
 * events, each skipped unless isShownTo passes. Particles are spawned through the player's world
 * rather than sent to the player alone. The teleport spiral runs as a repeating task for 20 ticks,
 * while the other effects spawn once. Each effect wraps its spawning in a try block. On any
 * exception it attempts one simpler spawn looked up by enum name and gives up silently if that
 * also fails.
 */
package com.lanrero.plugin.utils;

import com.lanrero.plugin.LanreRo;

import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;

public class ParticleManager {
    private final LanreRo plugin;

    public ParticleManager(LanreRo plugin) {
        this.plugin = plugin;
    }

    /**
     * Particles show only with settings.enable_particles on and the player's Animations switch on.
     */
    private boolean isShownTo(Player player) {
        // The config default is true, so a missing key counts as on. Both checks are read on every
        // call, so a changed setting applies to the next effect.
        return plugin.getConfig().getBoolean("settings.enable_particles", true)
                && plugin.getRequestManager().hasAnimationsEnabled(player);
    }

    public void playTeleportParticles(Player player) {
        if (!isShownTo(player)) return;
        
        // The location is captured once, before the task starts. The spiral therefore stays where
        // the player stood, even if they move or teleport away during it.
        Location location = player.getLocation();
        
        // Spiral effect
        try {
            // This try only catches failures while creating or scheduling the task. An exception
            // thrown inside run() on a later tick does not reach this catch.
            new BukkitRunnable() {
                double angle = 0;
                int ticks = 0;
                
                @Override
                public void run() {
                    // One run per tick for 20 runs gives about one second of effect. The effect
                    // ends early if the player logs off.
                    if (ticks >= 20 || !player.isOnline()) {
                        cancel();
                        return;
                    }
                    
                    // Two points are placed per tick, and the angle advances PI/8 after each
                    // point. That makes 16 points, or 8 ticks, per full circle, so 20 ticks trace
                    // 2.5 turns of radius 1.5. Height grows 0.1 per tick, reaching 1.9 blocks on
                    // tick 19, and both points in a tick share that height.
                    for (int i = 0; i < 2; i++) {
                        double x = Math.cos(angle) * 1.5;
                        double z = Math.sin(angle) * 1.5;
                        double y = ticks * 0.1;
                        
                        // add changes the Location it is called on. Cloning first keeps the
                        // captured start from drifting further with each point.
                        Location particleLoc = location.clone().add(x, y, z);
                        player.getWorld().spawnParticle(Particle.PORTAL, particleLoc, 3, 0, 0, 0, 0);
                        player.getWorld().spawnParticle(Particle.ENCHANTMENT_TABLE, particleLoc, 2, 0, 0, 0, 0);
                        
                        angle += Math.PI / 8;
                    }
                    
                    ticks++;
                }
            }.runTaskTimer(plugin, 0L, 1L);
        } catch (Exception e) {
            // Fallback: just spawn portal particles
            try {
                // This is the only fallback here that spawns at the unclamped start position, with
                // 50 portal particles in a single burst.
                player.getWorld().spawnParticle(Particle.valueOf("PORTAL"), location, 50);
            } catch (Exception ex) {
                // Particles not available
            }
        }
    }

    public void playWarmupParticles(Player player) {
        if (!isShownTo(player)) return;
        
        Location location = player.getLocation().add(0, 0.5, 0);
        
        // Ring of particles around player
        try {
            // Eight points sit 45 degrees apart on a circle of radius 1, half a block above the
            // feet. For example, i = 2 gives an angle of PI/2, so x is about 0 and z is 1.
            for (int i = 0; i < 8; i++) {
                double angle = (2 * Math.PI * i) / 8;
                double x = Math.cos(angle) * 1.0;
                double z = Math.sin(angle) * 1.0;
                
                Location particleLoc = location.clone().add(x, 0, z);
                player.getWorld().spawnParticle(Particle.FIREWORKS_SPARK, particleLoc, 1, 0, 0, 0, 0);
                player.getWorld().spawnParticle(Particle.VILLAGER_HAPPY, particleLoc, 1, 0, 0, 0, 0);
            }
        } catch (Exception e) {
            // Fallback
            try {
                player.getWorld().spawnParticle(Particle.valueOf("FIREWORKS_SPARK"), location, 10);
            } catch (Exception ex) {
                // Particles not available
            }
        }
    }

    public void playCancelParticles(Player player) {
        if (!isShownTo(player)) return;
        
        Location location = player.getLocation();
        
        try {
            // Smoke effect
            player.getWorld().spawnParticle(Particle.SMOKE_LARGE, location, 30, 0.3, 0.5, 0.3, 0.1);
            player.getWorld().spawnParticle(Particle.CLOUD, location, 20, 0.3, 0.5, 0.3, 0.05);
        } catch (Exception e) {
            // Fallback
            try {
                // The fallback uses a different smoke particle than the primary effect and no
                // spread.
                player.getWorld().spawnParticle(Particle.valueOf("SMOKE_NORMAL"), location, 20);
            } catch (Exception ex) {
                // Particles not available
            }
        }
    }

    public void playAcceptParticles(Player player) {
        if (!isShownTo(player)) return;
        
        // The effect is raised one block so it centres near the chest rather than the feet; the
        // deny effect does the same.
        Location location = player.getLocation().add(0, 1, 0);
        
        try {
            // Happy effect (green)
            player.getWorld().spawnParticle(Particle.VILLAGER_HAPPY, location, 20, 0.5, 0.5, 0.5, 0.1);
            player.getWorld().spawnParticle(Particle.HEART, location, 5, 0.5, 0.5, 0.5, 0);
        } catch (Exception e) {
            // Fallback
            try {
                player.getWorld().spawnParticle(Particle.valueOf("VILLAGER_HAPPY"), location, 20);
            } catch (Exception ex) {
                // Particles not available
            }
        }
    }

    public void playDenyParticles(Player player) {
        if (!isShownTo(player)) return;
        
        Location location = player.getLocation().add(0, 1, 0);
        
        try {
            // Angry effect
            player.getWorld().spawnParticle(Particle.VILLAGER_ANGRY, location, 15, 0.3, 0.3, 0.3, 0.1);
        } catch (Exception e) {
            // Fallback
            try {
                player.getWorld().spawnParticle(Particle.valueOf("VILLAGER_ANGRY"), location, 15);
            } catch (Exception ex) {
                // Particles not available
            }
        }
    }
}
