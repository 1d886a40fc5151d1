/*
 * Checks each chat message. A muted player is blocked first and told the time left, so their
 * messages are never filtered, logged or counted. Otherwise the filter manager checks the message,
 * and an unmatched message passes untouched. A match is logged with the filter name and action,
 * and then the action decides the outcome. censor rewrites the text, warn blocks it and raises the
 * stored warning count, mute blocks it and records an offense, and any other action only blocks
 * it.
 */
package org.evteno.muzzle;

import java.time.LocalDateTime;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;

import unnamed.FilterResult;
import unnamed.PunishmentManager;
import unnamed.StorageManager;

/**
 * Blocks chat from muted players, and hides, censors, warns or mutes on the first filter list that
 * matches a message.
 */
public class MuzzleListener implements Listener {
    private final Muzzle plugin;

    public MuzzleListener(Muzzle plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onChat(AsyncPlayerChatEvent event) {
        Player player = event.getPlayer();
        String message = event.getMessage();
        PunishmentManager punishments = plugin.getPunishmentManager();
        StorageManager storage = plugin.getStorageManager();

        // The mute check comes before filtering. This way a muted player's lines never reach the
        // log and never add warnings or offenses.
        if (punishments.isMuted(player)) {
            event.setCancelled(true);
            player.sendMessage("You are muted. Time left: " + punishments.getRemainingMuteTime(player));
            return;
        }

        FilterResult result = plugin.getFilterManager().check(message, player.getName());
        if (!result.isMatched()) return;

        // The log keeps the original, uncensored message. withNano(0) trims the timestamp to whole
        // seconds.
        storage.log("[" + LocalDateTime.now().withNano(0) + "] " + player.getName() + " (" + result.getFilterName()
                + ", " + result.getAction() + "): " + message);

        switch (result.getAction()) {
            // censor leaves the event uncancelled, so the line still shows, with its text replaced
            // by FilterManager.filter's result.
            case "censor" -> event.setMessage(plugin.getFilterManager().filter(message));
            case "warn" -> {
                event.setCancelled(true);
                int warnings = storage.incrementWarnings(player.getUniqueId());
                player.sendMessage("Your message was blocked. Warnings: " + warnings);
            }
            case "mute" -> {
                event.setCancelled(true);
                // addOffense runs before getMuteDuration, so the reply reports the duration for
                // the offense just added. With the test config, a first offense gives 5m.
                punishments.addOffense(player);
                player.sendMessage("Your message was blocked. You are muted for " + punishments.getMuteDuration(player));
            }
            // This covers "hide" and any action name not listed above. All of them block the line
            // without adding warnings or offenses.
            default -> {
                event.setCancelled(true);
                player.sendMessage("Your message was blocked.");
            }
        }
    }
}
