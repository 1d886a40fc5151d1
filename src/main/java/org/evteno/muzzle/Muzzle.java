/*
 * Sets up the plugin's parts when it is enabled. The config is written out first, then the
 * normalizer, URL filter, storage, punishment and filter managers are built. The chat listener and
 * the muzzle command are registered only after that, because both take the plugin and reach these
 * parts through its getters. A static instance gives other code access while the plugin is enabled
 * and is cleared on disable.
 */
package org.evteno.muzzle;

import org.bukkit.plugin.java.JavaPlugin;

import unnamed.FilterManager;
import unnamed.Normalizer;
import unnamed.PunishmentManager;
import unnamed.StorageManager;
import unnamed.UrlFilter;

public final class Muzzle extends JavaPlugin {

    private static Muzzle instance;
    private FilterManager filterManager;
    private PunishmentManager punishmentManager;
    private StorageManager storageManager;
    private Normalizer normalizer;
    private UrlFilter urlFilter;

    @Override
    public void onEnable() {
        instance = this;
        
        // Save default config
        saveDefaultConfig();
        
        // Initialize components
        this.normalizer = new Normalizer(this);
        this.urlFilter = new UrlFilter(this);
        this.storageManager = new StorageManager(this);
        this.punishmentManager = new PunishmentManager(this);
        this.filterManager = new FilterManager(this);
        
        // Register listener
        getServer().getPluginManager().registerEvents(new MuzzleListener(this), this);
        
        // Register command
        getCommand("muzzle").setExecutor(new MuzzleCommand(this));
        
        getLogger().info("Muzzle enabled with " + filterManager.getPatternCount() + " filter patterns loaded.");
    }

    @Override
    public void onDisable() {
        // Only warning data is flushed here; PunishmentManager already rewrites mutes.yml on each
        // change.
        if (storageManager != null) {
            storageManager.saveAll();
        }
        instance = null;
    }

    public static Muzzle getInstance() {
        return instance;
    }

    public FilterManager getFilterManager() {
        return filterManager;
    }

    public PunishmentManager getPunishmentManager() {
        return punishmentManager;
    }

    public StorageManager getStorageManager() {
        return storageManager;
    }

    public Normalizer getNormalizer() {
        return normalizer;
    }

    public UrlFilter getUrlFilter() {
        return urlFilter;
    }

    /**
     * The config is reloaded first so both reloads read fresh values; the punishment, storage and
     * URL filter objects are not rebuilt here.
     */
    public void reload() {
        reloadConfig();
        normalizer.reload();
        filterManager.reload();
        getLogger().info("Muzzle reloaded with " + filterManager.getPatternCount() + " filter patterns loaded.");
    }
}
