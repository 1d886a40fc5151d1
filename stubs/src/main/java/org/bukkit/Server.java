// Stand-in for the Bukkit API's Server: only the members that the plugin calls.
package org.bukkit;

import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;

public interface Server {
    PluginManager getPluginManager();

    /** The online player of that name, or null. */
    Player getPlayer(String name);

    /** The command that the plugin's plugin.yml declares under that name, or null. */
    PluginCommand getPluginCommand(String name);
}
