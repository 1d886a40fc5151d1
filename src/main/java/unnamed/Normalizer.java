/*
 * Replaces single characters with configured substitutes before filtering, so that, for example,
 * "@" mapped to "a" lets "h@t" match a pattern written "hat". Each character maps to exactly one
 * character, which keeps the text's length and positions. FilterManager relies on this to map hits
 * back onto the original message.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;
import org.evteno.muzzle.Muzzle;

public class Normalizer {
    private final Muzzle plugin;
    private boolean enabled;
    private final Map<Character, Character> replacements;

    public Normalizer(Muzzle plugin) {
        this.plugin = plugin;
        this.replacements = new HashMap<>();
        loadConfig();
    }

    /**
     * A missing normalization section turns normalization off. A section without a map leaves it
     * on with no replacements, so output equals input. Keys longer than one character and empty
     * values are skipped, and only the first character of a value is used.
     */
    public void loadConfig() {
        replacements.clear();
        ConfigurationSection config = plugin.getConfig().getConfigurationSection("normalization");
        if (config == null) {
            enabled = false;
            return;
        }

        enabled = config.getBoolean("enabled", true);
        
        ConfigurationSection map = config.getConfigurationSection("map");
        if (map == null) return;

        for (String key : map.getKeys(false)) {
            String value = map.getString(key);
            if (value != null && !value.isEmpty() && key.length() == 1) {
                replacements.put(key.charAt(0), value.charAt(0));
            }
        }
    }

    public String normalize(String message) {
        // When disabled, the message itself is returned, which still keeps positions equal for
        // callers.
        if (!enabled || message == null) return message;

        StringBuilder result = new StringBuilder(message.length());
        for (char c : message.toCharArray()) {
            Character replacement = replacements.get(c);
            if (replacement != null) {
                result.append(replacement);
            } else {
                result.append(c);
            }
        }
        return result.toString();
    }

    public void reload() {
        loadConfig();
    }

    public boolean isEnabled() {
        return enabled;
    }

    public Map<Character, Character> getReplacements() {
        return replacements;
    }
}
