/*
 * Drives the plugin end to end through Console. Each test sends chat lines with the shared test
 * config, then checks the printed output and the files written in the plugins folder. The tests
 * cover each action, normalization, link starring, list order, mute durations and offense expiry.
 * Restarts check that warnings and mutes are read back from disk.
 */
package org.evteno.muzzle;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ChatFilterTest {
    /**
     * JUnit gives each test its own empty folder, so warnings, mutes and logs never carry over
     * between tests.
     */
    @TempDir
    Path plugins;

    @Test
    void censorStarsTheWordAndLogsTheLine() throws Exception {
        Console console = new Console(plugins, Console.CONFIG);
        String out = console.run("chat Alice you shit", "chat Alice hello");

        assertTrue(out.contains("<Alice> you ****\n<Alice> hello"), out);
        // Only the matched line is logged; "hello" matches nothing and adds no log line.
        assertEquals(1, console.read("filtered.log").lines().count());
        assertTrue(console.read("filtered.log").contains("Alice (built-in, censor): you shit"));
    }

    @Test
    void censorCatchesLeetspeakRepeatsAndPhrasesButNotWhitelistedWords() throws Exception {
        Console console = new Console(plugins, Console.CONFIG);
        // The normalization map turns "1" into "i" and "@" into "a", so sh1t reads as shit and @ss
        // as ass. Repeated letters are caught too.
        String out = console.run("chat Alice sh1t shiiit @ss class grass", "chat Alice please Kill Yourself now");

        // Each censored word keeps its own length: "shiiit" has six characters and gets six stars.
        // class and grass, which only contain a filtered word, are expected to stay.
        assertTrue(out.contains("<Alice> **** ****** *** class grass"), out);
        // "Kill Yourself" is thirteen characters and is starred as one phrase, despite its
        // capitals.
        assertTrue(out.contains("<Alice> please ************* now"), out);
    }

    @Test
    void warnBlocksAndCountsAcrossARestart() throws Exception {
        Console console = new Console(plugins, Console.CONFIG);
        // "free op" matches the spam list's "free (op|ranks?)", whose action is warn.
        assertTrue(console.run("chat Alice free op").contains("[to Alice] Your message was blocked. Warnings: 1"));
        console.restart();
        // After the restart the count continues at 2. data.yml keeps it under Alice's UUID, not
        // her name.
        String out = console.run("chat Alice free ranks");

        assertTrue(out.contains("Warnings: 2") && !out.contains("<Alice>"), out);
        assertTrue(console.read("data.yml").contains(Console.ALICE + ": 2"));
    }

    @Test
    void muteBlocksTheNextLinesWithTheTimeLeft() throws Exception {
        // The rude list's "[bad" is not a valid regex: it is skipped and the list still works.
        Console console = new Console(plugins, Console.CONFIG);
        // "idiot" is on the rude list, whose action is mute. A first offense takes the first
        // duration, 5m.
        assertTrue(console.run("chat Alice idiot").contains("[to Alice] Your message was blocked. You are muted for 5m"));
        String out = console.run("chat Alice hi");

        // Either 4m or 5m is accepted, because a little time passes between the mute and the next
        // line.
        assertTrue(out.matches("(?s)\\[to Alice] You are muted\\. Time left: [45]m \\d+s\n"), out);
        assertTrue(console.read("mutes.yml").contains(Console.ALICE + ": 1"));
    }

    @Test
    void hideBlocksTheLine() throws Exception {
        Console console = new Console(plugins, Console.CONFIG);
        String out = console.run("chat Alice herobrine");

        // The secret list names no action, so default-action hide applies. The listener's default
        // branch then blocks the line.
        assertTrue(out.endsWith("[to Alice] Your message was blocked.\n") && !out.contains("<Alice>"), out);
    }

    @Test
    void linksAreStarredWholeAndOtherDotsPass() throws Exception {
        Console console = new Console(plugins, Console.CONFIG);
        String out = console.run("chat Alice go to www.example.com/x or https://a.b/c ok",
                "chat Alice see example.com", "chat Alice it is 1.5 m.p.h");

        assertTrue(out.contains("<Alice> go to ***************** or ************* ok"), out);
        assertTrue(out.contains("<Alice> see ***********"), out);
        // "1.5" and "m.p.h" are not links, because none of them ends in a listed top-level domain.
        assertTrue(out.contains("<Alice> it is 1.5 m.p.h"), out);
    }

    @Test
    void listsAreCheckedInTheConfigsOrder() throws Exception {
        Console console = new Console(plugins, Console.CONFIG);

        // "troll" is on both spam (warn) and rude (mute). The warning shows that spam, listed
        // first in the config, wins.
        assertTrue(console.run("chat Alice troll").contains("Warnings: 1"));
    }

    @Test
    void aBadDurationMutesNobodyAndTheLastDurationRepeatsUpToPerm() throws Exception {
        Console console = new Console(plugins, Console.CONFIG.replace("[5m, perm]", "[oops, perm]"));
        // An unparsable duration is still echoed back to the player.
        assertTrue(console.run("chat Alice idiot").contains("You are muted for oops"));
        // The player can still chat, so the unparsable duration muted nobody.
        assertTrue(console.run("chat Alice hi").contains("<Alice> hi"));
        // The second offense takes the last listed duration, perm.
        assertTrue(console.run("chat Alice idiot").contains("You are muted for perm"));
        console.restart();

        // The permanent mute is read back from disk after the restart.
        assertTrue(console.run("chat Alice hi").contains("You are muted. Time left: permanent"));
    }

    @Test
    void anOffenseAfterTheExpiryDaysStartsTheCountAgain() throws Exception {
        // Eight days in milliseconds (8 × 86,400,000), past offense-expiry-days: 7.
        long eightDaysAgo = System.currentTimeMillis() - 8 * 86_400_000L;
        Console console = new Console(plugins, Console.CONFIG);
        console.write("mutes.yml", "offenses: {" + Console.ALICE + ": 1}\nlast-offense: {" + Console.ALICE + ": "
                + eightDaysAgo + "}\n");
        // The restart makes the plugin read the mutes.yml just written.
        console.restart();

        // The stale offense is not counted, so this offense is treated as the first and gets 5m
        // rather than perm.
        assertTrue(console.run("chat Alice idiot").contains("You are muted for 5m"));
    }
}
