/*
 * Starts the plugin with no config written, so its own bundled config.yml is copied in. The test
 * checks that the enable message reports a positive pattern count and that a clean line passes.
 * After stop, all four data files must exist.
 */
package org.evteno.muzzle;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StartTest {
    @TempDir
    Path plugins;

    @Test
    void startsWithItsOwnConfigAndLeavesItsFiles() throws Exception {
        Console console = new Console(plugins, null);
        // "stop" runs onDisable before the file checks.
        String out = console.run("chat Alice hello", "stop");

        Matcher enabled = Pattern.compile("Muzzle enabled with (\\d+) filter patterns").matcher(out);
        assertTrue(enabled.find() && Integer.parseInt(enabled.group(1)) > 0, out);
        assertTrue(out.contains("<Alice> hello"), out);
        for (String file : new String[] {"config.yml", "data.yml", "mutes.yml", "filtered.log"}) {
            assertTrue(Files.exists(plugins.resolve("Muzzle").resolve(file)), file);
        }
    }
}
