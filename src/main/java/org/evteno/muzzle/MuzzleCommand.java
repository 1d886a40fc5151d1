/*
 * Handles the muzzle command. The first argument picks the subcommand, ignoring case. reload needs
 * nothing more: it re-reads the settings through the plugin and reports the filter manager's
 * pattern count. info, unmute and reset also need a second argument naming an online player. They
 * read or change that player's offenses and mute in the punishment manager and warnings in the
 * storage manager, where warnings are keyed by UUID. Every path returns true, so Bukkit never adds
 * the usage text from plugin.yml.
 */
package org.evteno.muzzle;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

import unnamed.PunishmentManager;
import unnamed.StorageManager;

/**
 * /muzzle reload, and /muzzle info, unmute or reset for an online player.
 */
public class MuzzleCommand implements CommandExecutor {
    private static final String USAGE = "Usage: /muzzle <reload|info|unmute|reset> [player]";

    private final Muzzle plugin;

    public MuzzleCommand(Muzzle plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // With no arguments the subcommand is "", so it fails the check below and the sender gets
        // the usage line.
        String subcommand = args.length > 0 ? args[0].toLowerCase() : "";
        // reload is tested before the argument count, so "/muzzle reload" works with no player,
        // and any extra words are ignored.
        if (subcommand.equals("reload")) {
            plugin.reload();
            sender.sendMessage("Muzzle reloaded with " + plugin.getFilterManager().getPatternCount() + " filter patterns.");
            return true;
        }
        // This rejects a missing player name ("/muzzle unmute") and an unknown subcommand
        // ("/muzzle foo") alike. The switch below can therefore rely on exactly three values.
        if (args.length < 2 || !(subcommand.equals("info") || subcommand.equals("unmute") || subcommand.equals("reset"))) {
            sender.sendMessage(USAGE);
            return true;
        }

        // Only online players can be targeted. A name that is not online gets the message below
        // and changes nothing.
        Player target = plugin.getServer().getPlayer(args[1]);
        if (target == null) {
            sender.sendMessage(args[1] + " is not online.");
            return true;
        }

        PunishmentManager punishments = plugin.getPunishmentManager();
        StorageManager storage = plugin.getStorageManager();
        switch (subcommand) {
            case "info" -> sender.sendMessage(target.getName() + ": " + punishments.getOffenseCount(target) + " offenses, "
                    + storage.getWarnings(target.getUniqueId()) + " warnings"
                    + (punishments.isMuted(target) ? ", muted for " + punishments.getRemainingMuteTime(target) : ", not muted"));
            case "unmute" -> {
                punishments.unmute(target);
                sender.sendMessage(target.getName() + " is unmuted.");
            }
            // This branch is reached only for "reset", because the check above admits just info,
            // unmute and reset.
            default -> {
                punishments.clearOffenses(target);
                storage.resetWarnings(target.getUniqueId());
                sender.sendMessage(target.getName() + "'s offenses and warnings are reset.");
            }
        }
        return true;
    }
}
