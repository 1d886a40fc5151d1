/*
 * Tracks mutes and offense counts per player UUID and keeps them in mutes.yml under muted,
 * offenses and last-offense. addOffense raises a player's count, picks the mute length from the
 * config's mute-durations list by that count, and stores the expiry. isMuted and the other queries
 * read the in-memory maps. Every change rewrites the whole file through save.
 */
package unnamed;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Level;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.evteno.muzzle.Muzzle;

public class PunishmentManager {
    private final Muzzle plugin;
    /**
     * Expiry in epoch milliseconds, or -1 for a permanent mute.
     */
    private final Map<UUID, Long> muteExpiries;
    private final Map<UUID, Integer> offenses;
    /**
     * The epoch-millisecond time of each player's last offense, for offense-expiry-days.
     */
    private final Map<UUID, Long> lastOffenses;
    private File dataFile;
    private FileConfiguration dataConfig;

    public PunishmentManager(Muzzle plugin) {
        this.plugin = plugin;
        this.muteExpiries = new HashMap<>();
        this.offenses = new HashMap<>();
        this.lastOffenses = new HashMap<>();
        load();
    }

    private void load() {
        dataFile = new File(plugin.getDataFolder(), "mutes.yml");
        
        if (!dataFile.exists()) {
            try {
                dataFile.createNewFile();
            } catch (IOException e) {
                plugin.getLogger().log(Level.WARNING, "Could not create mutes.yml", e);
            }
        }
        
        dataConfig = YamlConfiguration.loadConfiguration(dataFile);
        
        if (dataConfig.contains("muted")) {
            // Keys that are not valid UUIDs throw IllegalArgumentException and are skipped, here
            // and in the two sections below.
            for (String uuidStr : dataConfig.getConfigurationSection("muted").getKeys(false)) {
                try {
                    UUID uuid = UUID.fromString(uuidStr);
                    long expiry = dataConfig.getLong("muted." + uuidStr);
                    // Timed mutes already past their expiry are dropped while loading; permanent
                    // ones are always kept.
                    if (expiry == -1 || System.currentTimeMillis() < expiry) {
                        muteExpiries.put(uuid, expiry);
                    }
                } catch (IllegalArgumentException ignored) {
                }
            }
        }
        
        if (dataConfig.contains("offenses")) {
            for (String uuidStr : dataConfig.getConfigurationSection("offenses").getKeys(false)) {
                try {
                    UUID uuid = UUID.fromString(uuidStr);
                    // Counts load as they are; addOffense starts a count again once it has expired.
                    int count = dataConfig.getInt("offenses." + uuidStr);
                    offenses.put(uuid, count);
                } catch (IllegalArgumentException ignored) {
                }
            }
        }
        
        if (dataConfig.contains("last-offense")) {
            for (String uuidStr : dataConfig.getConfigurationSection("last-offense").getKeys(false)) {
                try {
                    lastOffenses.put(UUID.fromString(uuidStr), dataConfig.getLong("last-offense." + uuidStr));
                } catch (IllegalArgumentException ignored) {
                }
            }
        }
    }

    /**
     * Expiry is checked lazily: the first check after a timed mute ends removes it and rewrites
     * the file before reporting the player as not muted. A stored expiry of 0, which is what an
     * unreadable duration yields, counts as already ended.
     */
    public boolean isMuted(Player player) {
        UUID uuid = player.getUniqueId();
        Long expiry = muteExpiries.get(uuid);
        
        if (expiry == null) return false;
        
        if (expiry == -1) return true;
        
        if (System.currentTimeMillis() >= expiry) {
            muteExpiries.remove(uuid);
            save();
            return false;
        }
        
        return true;
    }

    public void addOffense(Player player) {
        UUID uuid = player.getUniqueId();
        // With the default of 7 days, the window is 7 × 86,400,000 = 604,800,000 ms. An offense 8
        // days after the previous one sets the count back to 1.
        int expiryDays = plugin.getConfig().getInt("offense-expiry-days", 7);
        long now = System.currentTimeMillis();
        // put returns the previous time before overwriting it with now, so the expiry test
        // compares against the offense before this one.
        Long lastOffense = lastOffenses.put(uuid, now);
        // The count grows by one, and starts again at 1 when the last offense is more than
        // offense-expiry-days old. unmute and clearOffenses reset it.
        int offenseCount = lastOffense != null && now - lastOffense > expiryDays * 86_400_000L
                ? 1 : offenses.getOrDefault(uuid, 0) + 1;
        offenses.put(uuid, offenseCount);
        
        List<String> durations = plugin.getConfig().getStringList("mute-durations");
        
        // Clamps to the last entry, so offenses beyond the list's length reuse it. With
        // mute-durations of 10m, 1h and perm, a fifth offense takes index min(4, 2) = 2, a
        // permanent mute.
        int index = Math.min(offenseCount - 1, durations.size() - 1);
        String duration = durations.get(index);
        
        long muteUntil;
        if ("perm".equalsIgnoreCase(duration)) {
            muteUntil = -1;
        } else {
            muteUntil = parseDuration(duration);
            // Only positive lengths are turned into absolute times by adding the current time; a 0
            // from an unreadable duration is stored as is.
            if (muteUntil > 0) {
                muteUntil += System.currentTimeMillis();
            }
        }
        
        muteExpiries.put(uuid, muteUntil);
        save();
    }

    public void unmute(Player player) {
        UUID uuid = player.getUniqueId();
        muteExpiries.remove(uuid);
        offenses.remove(uuid);
        lastOffenses.remove(uuid);
        save();
    }

    /**
     * Formats what is left of a timed mute. No mute, or one already past, gives "0s"; a permanent
     * mute gives "permanent".
     */
    public String getRemainingMuteTime(Player player) {
        UUID uuid = player.getUniqueId();
        Long expiry = muteExpiries.get(uuid);
        
        if (expiry == null) return "0s";
        if (expiry == -1) return "permanent";
        
        long remaining = expiry - System.currentTimeMillis();
        if (remaining <= 0) return "0s";
        
        return formatDuration(remaining);
    }

    /**
     * Returns the configured duration text for the player's current count, clamped to the list's
     * last entry as in addOffense.
     */
    public String getMuteDuration(Player player) {
        UUID uuid = player.getUniqueId();
        int offenseCount = offenses.getOrDefault(uuid, 0);
        List<String> durations = plugin.getConfig().getStringList("mute-durations");
        return durations.get(Math.min(offenseCount - 1, durations.size() - 1));
    }

    public int getOffenseCount(Player player) {
        return offenses.getOrDefault(player.getUniqueId(), 0);
    }

    /**
     * Clears the same three entries as unmute.
     */
    public void clearOffenses(Player player) {
        UUID uuid = player.getUniqueId();
        offenses.remove(uuid);
        lastOffenses.remove(uuid);
        muteExpiries.remove(uuid);
        save();
    }

    /**
     * The last character is the unit and the rest is the number: "10m" gives 600,000 ms and "2d"
     * gives 172,800,000. An unknown unit, a non-integer such as "1.5h", or a bare "30" (whose unit
     * is read as '0') all give 0.
     */
    private long parseDuration(String duration) {
        if (duration == null || duration.isEmpty()) return 0;
        
        duration = duration.trim().toLowerCase();
        char unit = duration.charAt(duration.length() - 1);
        String numStr = duration.substring(0, duration.length() - 1);
        
        try {
            long value = Long.parseLong(numStr);
            
            return switch (unit) {
                case 's' -> value * 1000;
                case 'm' -> value * 60 * 1000;
                case 'h' -> value * 60 * 60 * 1000;
                case 'd' -> value * 24 * 60 * 60 * 1000;
                default -> 0;
            };
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Shows the two largest units, truncated. For example, 90,061,000 ms is 90,061 s, 1,501 min,
     * 25 h and 1 d, shown as "1d 1h".
     */
    private String formatDuration(long millis) {
        long seconds = millis / 1000;
        long minutes = seconds / 60;
        long hours = minutes / 60;
        long days = hours / 24;
        
        if (days > 0) {
            return days + "d " + (hours % 24) + "h";
        } else if (hours > 0) {
            return hours + "h " + (minutes % 60) + "m";
        } else if (minutes > 0) {
            return minutes + "m " + (seconds % 60) + "s";
        } else {
            return seconds + "s";
        }
    }

    /**
     * Each section is cleared before it is refilled, so entries removed from the maps also
     * disappear from the file.
     */
    private void save() {
        if (dataConfig == null || dataFile == null) return;
        
        dataConfig.set("muted", null);
        dataConfig.set("offenses", null);
        dataConfig.set("last-offense", null);
        
        for (Map.Entry<UUID, Long> entry : muteExpiries.entrySet()) {
            dataConfig.set("muted." + entry.getKey().toString(), entry.getValue());
        }
        
        for (Map.Entry<UUID, Integer> entry : offenses.entrySet()) {
            dataConfig.set("offenses." + entry.getKey().toString(), entry.getValue());
        }
        
        for (Map.Entry<UUID, Long> entry : lastOffenses.entrySet()) {
            dataConfig.set("last-offense." + entry.getKey().toString(), entry.getValue());
        }
        
        try {
            dataConfig.save(dataFile);
        } catch (IOException e) {
            plugin.getLogger().log(Level.WARNING, "Could not save mutes.yml", e);
        }
    }
}
