/*
 * Acts as the plugin's entry point: it builds the shared managers, loads saved data into them,
 * wires commands and listeners, and schedules background work, then on shutdown writes state back
 * and closes storage. Other classes reach the managers through the static instance and the
 * getters, so those return null until onEnable has assigned them. Data flows from DataManager into
 * the stats, request and home managers at startup, and back out through DataManager on a timer and
 * on disable. The class also handles damage events itself to cancel teleport warmups, and
 * reloadPlugin rebuilds the config-dependent parts.
 */
package com.lanrero.plugin;

import com.lanrero.plugin.commands.TPAAdminCommand;
import com.lanrero.plugin.commands.TPABlockCommand;
import com.lanrero.plugin.commands.TPABlockListCommand;
import com.lanrero.plugin.commands.TPACancelCommand;
import com.lanrero.plugin.commands.TPACommand;
import com.lanrero.plugin.commands.TPAHereCommand;
import com.lanrero.plugin.commands.TPAInfoCommand;
import com.lanrero.plugin.commands.TPAReloadCommand;
import com.lanrero.plugin.commands.TPASettingsCommand;
import com.lanrero.plugin.commands.TPAStatsCommand;
import com.lanrero.plugin.commands.TPAToggleCommand;
import com.lanrero.plugin.commands.TPAUnblockCommand;
import com.lanrero.plugin.commands.TPAcceptCommand;
import com.lanrero.plugin.commands.TPDenyCommand;
import com.lanrero.plugin.integrations.LanreRoExpansion;
import com.lanrero.plugin.listeners.GUIListener;
import com.lanrero.plugin.listeners.PlayerMoveListener;
import com.lanrero.plugin.managers.HomeManager;
import com.lanrero.plugin.managers.RequestManager;
import com.lanrero.plugin.managers.StatsManager;
import com.lanrero.plugin.storage.DataManager;
import com.lanrero.plugin.utils.MessageManager;
import com.lanrero.plugin.utils.ParticleManager;
import com.lanrero.plugin.utils.SoundManager;
import com.lanrero.plugin.utils.TPATabCompleter;
import com.lanrero.plugin.utils.TeleportWarmupManager;
import com.lanrero.plugin.utils.UpdateChecker;

import java.util.logging.Level;

import org.bukkit.command.CommandExecutor;
import org.bukkit.command.PluginCommand;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Main plugin class for TPA+ Teleport Plugin
 */
public class LanreRo extends JavaPlugin implements Listener {
    
    /**
     * Assigned at the start of onEnable and never cleared, so it is null only before the first
     * enable.
     */
    private static LanreRo instance;
    /**
     * Each manager field stays null until onEnable reaches its assignment, and stays null if an
     * earlier step throws. This is why onDisable null-checks the managers before using them.
     */
    private DataManager dataManager;
    private RequestManager requestManager;
    private SoundManager soundManager;
    private UpdateChecker updateChecker;
    private ParticleManager particleManager;
    private TeleportWarmupManager warmupManager;
    private StatsManager statsManager;
    private HomeManager homeManager;
    private TPATabCompleter tabCompleter;
    private MessageManager messageManager;
    
    @Override
    public void onEnable() {
        // Set before any manager is constructed, so getInstance already returns this object for
        // the rest of startup.
        instance = this;
        
        // Any exception escaping setup is logged and the plugin disables itself, which makes
        // Bukkit run onDisable with whatever fields were assigned up to that point.
        try {
            // Save default config
            saveDefaultConfig();
            
            // Initialize database manager first
            dataManager = new DataManager(this);
            
            // Initialize message manager
            messageManager = new MessageManager(this);
            
            // Initialize managers
            requestManager = new RequestManager(this);
            soundManager = new SoundManager(this);
            updateChecker = new UpdateChecker(this);
            particleManager = new ParticleManager(this);
            warmupManager = new TeleportWarmupManager(this);
            statsManager = new StatsManager(this);
            homeManager = new HomeManager(this);
            // One completer instance is shared by tpa, tpahere, tpablock and tpaunblock.
            tabCompleter = new TPATabCompleter();
            
            // Load data from database
            try {
                // The four loads run in this order inside one try. If one throws, the later ones
                // are skipped: a failure in loadBlockLists leaves toggles and homes unloaded.
                // Startup still continues with whatever had already loaded.
                statsManager.loadStats(dataManager.loadStats());
                requestManager.loadBlockLists(dataManager.loadBlockLists());
                requestManager.loadToggles(dataManager.loadToggles());
                homeManager.loadHomes(dataManager.loadHomes());
            } catch (Exception e) {
                getLogger().log(Level.WARNING, "Failed to load some data, starting fresh", e);
            }
            
            // Register commands
            registerCommand("tpa", new TPACommand(this), tabCompleter);
            registerCommand("tpahere", new TPAHereCommand(this), tabCompleter);
            registerCommand("tpaccept", new TPAcceptCommand(this), null);
            registerCommand("tpdeny", new TPDenyCommand(this), null);
            registerCommand("tpacancel", new TPACancelCommand(this), null);
            registerCommand("tpatoggle", new TPAToggleCommand(this), null);
            // Both toggle commands use the same executor class, each with its own instance.
            registerCommand("tpaheretoggle", new TPAToggleCommand(this), null);
            registerCommand("tpablock", new TPABlockCommand(this), tabCompleter);
            registerCommand("tpablocklist", new TPABlockListCommand(this), null);
            registerCommand("tpaunblock", new TPAUnblockCommand(this), tabCompleter);
            registerCommand("tpastats", new TPAStatsCommand(this), null);
            registerCommand("tpasettings", new TPASettingsCommand(this), null);
            registerCommand("tpainfo", new TPAInfoCommand(this), null);
            registerCommand("tpareload", new TPAReloadCommand(this), null);
            TPAAdminCommand adminCmd = new TPAAdminCommand(this);
            // The admin command implements both interfaces, so one object serves as executor and
            // completer.
            registerCommand("tpaadmin", adminCmd, adminCmd);
            
            // Register event listeners
            getServer().getPluginManager().registerEvents(new GUIListener(this), this);
            getServer().getPluginManager().registerEvents(new PlayerMoveListener(this), this);
            // Registering the plugin itself as a listener is what activates onPlayerDamage.
            getServer().getPluginManager().registerEvents(this, this);
            
            // Start cleanup task
            requestManager.startCleanupTask();
            
            // Start periodic data saving (every 5 minutes)
            getServer().getScheduler().runTaskTimerAsynchronously(this, () -> {
                // The timer's delay and period are both 6000 ticks. At the normal 20 ticks per
                // second that is 6000 / 20 = 300 seconds. The task runs off the main thread, and
                // the catch keeps each failure confined to a log entry.
                try {
                    dataManager.saveAll();
                } catch (Exception e) {
                    getLogger().log(Level.WARNING, "Failed to auto-save data", e);
                }
            }, 6000L, 6000L);
            
            // Start update checker
            updateChecker.startUpdateChecker();
            
            // Register PlaceholderAPI expansion if available
            if (getServer().getPluginManager().getPlugin("PlaceholderAPI") != null) {
                // The expansion is only constructed when the PlaceholderAPI plugin is present.
                // Registration errors are logged without aborting startup.
                try {
                    new LanreRoExpansion(this).register();
                    getLogger().info("PlaceholderAPI expansion registered successfully!");
                } catch (Exception e) {
                    getLogger().log(Level.WARNING, "Failed to register PlaceholderAPI expansion", e);
                }
            }
            
            getLogger().info("TPA+ v2.1.5 has been enabled! (MC 1.16 - 1.21.11+)");
        
        } catch (Exception e) {
            getLogger().log(Level.SEVERE, "Failed to enable TPA+", e);
            getServer().getPluginManager().disablePlugin(this);
        }
    }
    
    /**
     * Registers a command with proper validation
     */
    private void registerCommand(String name, CommandExecutor executor, TabCompleter tabCompleter) {
        // getCommand returns null for a name missing from plugin.yml. In that case a warning is
        // logged instead of throwing, so one missing entry does not stop the others from
        // registering. A null tabCompleter leaves the command's completer as it was.
        PluginCommand command = this.getCommand(name);
        if (command != null) {
            command.setExecutor(executor);
            if (tabCompleter != null) {
                command.setTabCompleter(tabCompleter);
            }
        } else {
            getLogger().warning(String.format("Command is not registered in plugin.yml: %s", name));
        }
    }
    
    @Override
    public void onDisable() {
        // Saving here runs on the calling thread, with separate calls for stats, block lists and
        // toggles rather than saveAll.
        try {
            // Save all data synchronously before shutdown
            if (dataManager != null) {
                getLogger().info("Saving all data...");
                // Stats, block lists and toggles share one try. If the stats save throws, block
                // lists and toggles are not written in this pass.
                try {
                    // Save stats
                    if (statsManager != null) {
                        dataManager.saveStats(statsManager.getAllStats());
                    }
                    
                    // Save block lists and toggles
                    if (requestManager != null) {
                        dataManager.saveBlockLists(requestManager.getAllBlockLists());
                        dataManager.saveToggles(requestManager.getToggledPlayers());
                    }
                } catch (Exception e) {
                    getLogger().log(Level.SEVERE, "Failed to save data", e);
                }
                
                // Close database connection
                try {
                    // Kept in its own try, so closing is attempted whether or not saving
                    // succeeded.
                    dataManager.close();
                } catch (Exception e) {
                    getLogger().log(Level.WARNING, "Error closing database connection", e);
                }
            }
            
            // Cleanup request manager
            if (requestManager != null) {
                try {
                    // Runs after the database close and regardless of its outcome.
                    requestManager.cleanup();
                } catch (Exception e) {
                    getLogger().log(Level.WARNING, "Error during request manager cleanup", e);
                }
            }
            
            getLogger().info("TPA+ has been disabled!");
        } catch (Exception e) {
            getLogger().log(Level.SEVERE, "Critical error during plugin shutdown", e);
        }
    }
    
    /**
     * Handles player damage events (for warmup cancellation)
     * @param event The damage event
     */
    @EventHandler
    public void onPlayerDamage(EntityDamageEvent event) {
        try {
            // Damage to non-player entities is ignored.
            if (!(event.getEntity() instanceof Player)) {
                return;
            }
            
            Player player = (Player) event.getEntity();
            
            // Bypass permission check
            if (player.hasPermission("lanrero.bypass.damage")) {
                return;
            }
            
            // Cancel warmup if configured
            if (getConfig().getBoolean("settings.cancel_on_damage", false)) {
                // The config flag defaults to false when the key is absent. A warmup is only
                // cancelled when the flag is on and the player actually has one running.
                if (warmupManager != null && warmupManager.hasWarmup(player)) {
                    warmupManager.cancelWarmup(player, true);
                }
            }
        } catch (Exception e) {
            getLogger().log(Level.WARNING, "Error handling player damage event", e);
        }
    }
    
    /**
     * Returns null if called before onEnable.
     */
    public static LanreRo getInstance() {
        return instance;
    }
    
    public RequestManager getRequestManager() {
        return requestManager;
    }
    
    public SoundManager getSoundManager() {
        return soundManager;
    }
    
    public UpdateChecker getUpdateChecker() {
        return updateChecker;
    }
    
    public ParticleManager getParticleManager() {
        return particleManager;
    }
    
    public TeleportWarmupManager getWarmupManager() {
        return warmupManager;
    }
    
    public StatsManager getStatsManager() {
        return statsManager;
    }
    
    public HomeManager getHomeManager() {
        return homeManager;
    }
    
    public DataManager getDataManager() {
        return dataManager;
    }
    
    public MessageManager getMessageManager() {
        return messageManager;
    }
    
    /**
     * Reload the plugin configuration
     */
    public void reloadPlugin() {
        // The config is reloaded first, so the message manager and the newly built sound and
        // particle managers all read the new values. The remaining managers keep their existing
        // instances.
        reloadConfig();
        messageManager.reload();
        soundManager = new SoundManager(this);
        particleManager = new ParticleManager(this);
        getLogger().info("✅ Plugin configuration reloaded successfully");
    }
    
    /**
     * Helper method to colorize strings with & color codes
     * (replaces every & with the section sign)
     */
    public String colorize(String message) {
        // Null yields an empty string. Otherwise every ampersand is replaced, including ones that
        // are not colour codes: "&aHi & bye" becomes "§aHi § bye".
        if (message == null) {
            return "";
        }
        return message.replace("&", "§");
    }
}
