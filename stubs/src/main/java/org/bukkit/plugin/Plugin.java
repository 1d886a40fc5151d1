// Stand-in for the Bukkit API's Plugin: the type that the server hands listeners over with.
package org.bukkit.plugin;

public interface Plugin {
}
