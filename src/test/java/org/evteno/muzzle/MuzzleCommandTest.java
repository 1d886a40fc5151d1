/*
 * Runs each /muzzle subcommand from the console sender, whose replies print as "[to CONSOLE] …".
 * Players exist only after they chat, so tests that need an online target chat as Alice first.
 * Each test uses a fresh folder and the shared test config, except the reload test, which rewrites
 * config.yml between runs.
 */
package org.evteno.muzzle;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MuzzleCommandTest {
    private static final String USAGE = "[to CONSOLE] Usage: /muzzle <reload|info|unmute|reset> [player]\n";

    @TempDir
    Path plugins;

    @Test
    void reloadTakesNewCustomWordsAndWhitelist() throws Exception {
        Console console = new Console(plugins, Console.CONFIG);
        // Before the reload, noob passes and bass is starred as a whole word.
        assertTrue(console.run("chat Alice noob bass").contains("<Alice> noob ****"));
        console.write("config.yml", Console.CONFIG.replace("custom-words: []", "custom-words: [noob]")
                .replace("whitelist: []", "whitelist: [bass]"));
        // The reload applies the new custom word and whitelist to the next chat line without a
        // restart.
        String out = console.run("muzzle reload", "chat Alice noob bass");

        assertTrue(out.contains("[to CONSOLE] Muzzle reloaded with "), out);
        assertTrue(out.contains("<Alice> **** bass"), out);
    }

    @Test
    void infoShowsOffensesWarningsAndTimeLeft() throws Exception {
        Console console = new Console(plugins, Console.CONFIG);
        String out = console.run("chat Alice free op", "chat Alice idiot", "muzzle info Alice");

        // The one warning comes from "free op" and the one offense from "idiot". Either 4m or 5m
        // remains because the clock moves between lines.
        assertTrue(out.matches("(?s).*\\[to CONSOLE] Alice: 1 offenses, 1 warnings, muted for [45]m \\d+s\n"), out);
    }

    @Test
    void unmuteLetsAMutedPlayerChat() throws Exception {
        Console console = new Console(plugins, Console.CONFIG);

        assertTrue(console.run("chat Alice idiot", "muzzle unmute Alice", "chat Alice hi").contains("<Alice> hi"));
    }

    @Test
    void resetClearsWarningsAndOffensesOnDisk() throws Exception {
        Console console = new Console(plugins, Console.CONFIG);
        console.run("chat Alice free op", "chat Alice idiot", "muzzle reset Alice");

        // Reset writes to disk at once: Alice's UUID is gone from both files before any stop.
        assertFalse(console.read("data.yml").contains(Console.ALICE));
        assertFalse(console.read("mutes.yml").contains(Console.ALICE));
        assertTrue(console.run("muzzle info Alice").contains("Alice: 0 offenses, 0 warnings, not muted"));
    }

    @Test
    void wrongUseGetsTheUsageOrNotOnline() throws Exception {
        Console console = new Console(plugins, Console.CONFIG);
        // Running no lines clears whatever was printed at startup, so the asserts below compare
        // only command output.
        console.run();

        // No subcommand, an unknown subcommand, and unmute without a player each print the usage
        // once.
        assertEquals(USAGE.repeat(3), console.run("muzzle", "muzzle foo", "muzzle unmute"));
        // Nobody never chatted, so the server does not know that player.
        assertEquals("[to CONSOLE] Nobody is not online.\n", console.run("muzzle info Nobody"));
    }
}
