// Stand-in for the Bukkit API's ConfigurationSection: only the members that the plugin calls.
// Paths are dotted: "warnings.<uuid>" is the key <uuid> in the section warnings.
package org.bukkit.configuration;

import java.util.List;
import java.util.Set;

public interface ConfigurationSection {
    /** This section's own keys, in file order; only deep == false is served. */
    Set<String> getKeys(boolean deep);

    boolean contains(String path);

    Object get(String path);

    /** Sets the value, creating the sections on the way; null removes the key. */
    void set(String path, Object value);

    String getString(String path);

    String getString(String path, String def);

    /** Never null: empty when the path holds no list. */
    List<String> getStringList(String path);

    boolean getBoolean(String path, boolean def);

    int getInt(String path);

    int getInt(String path, int def);

    long getLong(String path);

    ConfigurationSection getConfigurationSection(String path);
}
