package org.evteno.muzzle;

import static java.nio.charset.StandardCharsets.UTF_8;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;

import org.evteno.standin.StandInServer;

/** Runs the plugin under the stand-in server, with its folder in a test's own directory. */
final class Console {
    /** A list for each action; spam comes before rude, where HashMap order puts rude first. */
    static final String CONFIG = """
            default-action: hide
            whitelist: []
            filter-lists:
              built-in: {action: censor, use-regex: false, custom-words: []}
              spam: {action: warn, patterns: ["free (op|ranks?)", troll]}
              rude: {action: mute, patterns: ["[bad", idiot, troll]}
              secret: {patterns: [herobrine]}
              links: {action: censor, block-urls: true}
            normalization: {enabled: true, map: {1: i, "@": a}}
            mute-durations: [5m, perm]
            offense-expiry-days: 7
            """;
    /**
     * The same UUID that the server derives from the name Alice, so tests can find her keys in the
     * data files.
     */
    static final String ALICE = UUID.nameUUIDFromBytes("OfflinePlayer:Alice".getBytes(UTF_8)).toString();

    private final Path plugins;
    private final ByteArrayOutputStream output = new ByteArrayOutputStream();
    private StandInServer server;

    /** Starts with this config.yml, or with the plugin's own when config is null. */
    Console(Path plugins, String config) throws Exception {
        this.plugins = plugins;
        // Written before the plugin starts, so saveDefaultConfig finds the file and keeps it.
        if (config != null) write("config.yml", config);
        restart();
    }

    /** Stops the plugin, if it runs, and starts it again. */
    void restart() throws Exception {
        // Stop runs onDisable on the old plugin before a new one loads the same folder.
        if (server != null) server.console("stop");
        server = new StandInServer(plugins.toFile(), new PrintStream(output, true, UTF_8));
    }

    /** Runs console lines and returns all that was printed since the last call. */
    String run(String... lines) {
        for (String line : lines) server.console(line);
        String printed = output.toString(UTF_8);
        // Emptied so the next call returns only its own output.
        output.reset();
        return printed;
    }

    String read(String name) throws IOException {
        return Files.readString(plugins.resolve("Muzzle").resolve(name));
    }

    void write(String name, String text) throws IOException {
        Files.createDirectories(plugins.resolve("Muzzle"));
        Files.writeString(plugins.resolve("Muzzle").resolve(name), text);
    }
}
