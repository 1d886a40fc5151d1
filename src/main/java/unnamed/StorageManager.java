/*
 * Keeps per-player warning counts in data.yml and appends filter log lines to a text file in the
 * plugin folder. Counts live in memory, and every change rewrites the warnings section of
 * data.yml. The log file's name comes from logging.file-name, defaulting to filtered.log. That
 * name is read once at construction, so a config reload does not move the log.
 */
package unnamed;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Level;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.evteno.muzzle.Muzzle;

public class StorageManager {
    private final Muzzle plugin;
    private final Map<UUID, Integer> warnings;
    private File dataFile;
    private FileConfiguration dataConfig;
    private File logFile;

    public StorageManager(Muzzle plugin) {
        this.plugin = plugin;
        this.warnings = new HashMap<>();
        loadData();
        initLogFile();
    }

    private void loadData() {
        dataFile = new File(plugin.getDataFolder(), "data.yml");
        
        if (!dataFile.exists()) {
            try {
                dataFile.createNewFile();
            } catch (IOException e) {
                plugin.getLogger().log(Level.WARNING, "Could not create data.yml", e);
            }
        }
        
        dataConfig = YamlConfiguration.loadConfiguration(dataFile);
        
        if (dataConfig.contains("warnings")) {
            // Keys that are not valid UUIDs are skipped.
            for (String uuidStr : dataConfig.getConfigurationSection("warnings").getKeys(false)) {
                try {
                    UUID uuid = UUID.fromString(uuidStr);
                    int count = dataConfig.getInt("warnings." + uuidStr);
                    warnings.put(uuid, count);
                } catch (IllegalArgumentException ignored) {
                }
            }
        }
    }

    private void initLogFile() {
        String logFileName = plugin.getConfig().getString("logging.file-name", "filtered.log");
        logFile = new File(plugin.getDataFolder(), logFileName);
        
        if (!logFile.exists()) {
            try {
                // Creates the plugin folder first, because createNewFile throws when the parent
                // directory is missing.
                plugin.getDataFolder().mkdirs();
                logFile.createNewFile();
            } catch (IOException e) {
                plugin.getLogger().log(Level.WARNING, "Could not create log file", e);
            }
        }
    }

    /**
     * Returns the new count, which is 1 for a player with none, and saves immediately.
     */
    public int incrementWarnings(UUID uuid) {
        int count = warnings.getOrDefault(uuid, 0) + 1;
        warnings.put(uuid, count);
        saveData();
        return count;
    }

    public int getWarnings(UUID uuid) {
        return warnings.getOrDefault(uuid, 0);
    }

    public void resetWarnings(UUID uuid) {
        warnings.remove(uuid);
        saveData();
    }

    /**
     * Opens the file in append mode for each entry and closes it again, adding a line break after
     * the entry. It does nothing if no log file was set. A write failure is logged as a warning
     * and that entry is not written.
     */
    public void log(String entry) {
        if (logFile == null) return;
        
        try (BufferedWriter writer = new BufferedWriter(new FileWriter(logFile, true))) {
            writer.write(entry);
            writer.newLine();
        } catch (IOException e) {
            plugin.getLogger().log(Level.WARNING, "Could not write to log file", e);
        }
    }

    /**
     * Only warning counts are held in memory; log entries are written to disk as they arrive.
     */
    public void saveAll() {
        saveData();
    }

    private void saveData() {
        if (dataConfig == null || dataFile == null) return;
        
        // Clearing the section first drops players whose warnings were reset.
        dataConfig.set("warnings", null);
        
        for (Map.Entry<UUID, Integer> entry : warnings.entrySet()) {
            dataConfig.set("warnings." + entry.getKey().toString(), entry.getValue());
        }
        
        try {
            dataConfig.save(dataFile);
        } catch (IOException e) {
            plugin.getLogger().log(Level.WARNING, "Could not save data.yml", e);
        }
    }
}
