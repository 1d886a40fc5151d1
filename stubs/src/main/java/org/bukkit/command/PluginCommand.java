// Stand-in for the Bukkit API's PluginCommand: a command from plugin.yml, run through its executor.
package org.bukkit.command;

public final class PluginCommand extends Command {
    private CommandExecutor executor;

    public void setExecutor(CommandExecutor executor) {
        this.executor = executor;
    }

    /** Returns false when no executor is set or the executor returns false. */
    public boolean execute(CommandSender sender, String label, String[] args) {
        // Sends no usage on false, unlike Bukkit's PluginCommand, which sends the usage from
        // plugin.yml.
        return executor != null && executor.onCommand(sender, this, label, args);
    }
}
