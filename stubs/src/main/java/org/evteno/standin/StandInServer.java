// Stand-in for a Minecraft server, only as much as runs the plugin: it loads the plugin that
// plugin.yml on the classpath names, delivers chat to its listeners, runs console commands through
// its commands' executors, and disables it on stop. Console lines: "chat <player> <message>",
// "stop", or a command such as "muzzle info Bob".
package org.evteno.standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public final class StandInServer implements Server, PluginManager {
    private final PrintStream out;
    private final JavaPlugin plugin;
    private final CommandSender consoleSender = new Sender("CONSOLE");
    private final Map<String, PluginCommand> commands = new HashMap<>();
    /** Players join at their first chat line. */
    private final Map<String, Player> players = new HashMap<>();
    private final List<Map.Entry<Listener, Method>> chatHandlers = new ArrayList<>();

    /** Loads the plugin, with its data folder in pluginsFolder, and enables it; all output goes to out. */
    public StandInServer(File pluginsFolder, PrintStream out) throws IOException, ReflectiveOperationException {
        this.out = out;
        Map<String, Object> description;
        try (InputStream in = getClass().getClassLoader().getResourceAsStream("plugin.yml")) {
            description = new Yaml().load(in);
        }
        String name = String.valueOf(description.get("name"));
        if (description.get("commands") instanceof Map<?, ?> declared) {
            for (Object command : declared.keySet()) commands.put(String.valueOf(command), new PluginCommand());
        }
        Logger logger = Logger.getAnonymousLogger();
        logger.setUseParentHandlers(false);
        logger.addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                out.println("[" + name + "] " + record.getLevel() + ": " + record.getMessage()
                        + (record.getThrown() != null ? " (" + record.getThrown() + ")" : ""));
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
        plugin = Class.forName(String.valueOf(description.get("main")), true, getClass().getClassLoader())
                .asSubclass(JavaPlugin.class).getDeclaredConstructor().newInstance();
        plugin.init(this, new File(pluginsFolder, name), logger);
        plugin.onEnable();
    }

    /** Runs one console line; returns false once the line was stop. */
    public boolean console(String line) {
        String[] words = line.trim().split("\\s+", 3);
        if (words[0].isEmpty()) return true;
        if (words[0].equals("stop")) {
            plugin.onDisable();
            return false;
        }
        if (words[0].equals("chat") && words.length == 3) {
            chat(players.computeIfAbsent(words[1], OnlinePlayer::new), words[2]);
            return true;
        }
        String[] args = line.trim().split("\\s+");
        PluginCommand command = commands.get(args[0].toLowerCase());
        if (command == null) out.println("Unknown command: " + args[0]);
        else command.execute(consoleSender, args[0], Arrays.copyOfRange(args, 1, args.length));
        return true;
    }

    private void chat(Player player, String message) {
        AsyncPlayerChatEvent event = new AsyncPlayerChatEvent(player, message);
        // Handlers run one after another on the calling thread, unlike a real server, which
        // usually fires this event off the main thread.
        for (Map.Entry<Listener, Method> handler : chatHandlers) {
            try {
                handler.getValue().invoke(handler.getKey(), event);
            } catch (ReflectiveOperationException e) {
                e.printStackTrace(out);
            }
        }
        if (!event.isCancelled()) out.println("<" + player.getName() + "> " + event.getMessage());
    }

    @Override
    public void registerEvents(Listener listener, Plugin owner) {
        // Only chat handlers are kept, unlike Bukkit, which registers handlers for every event
        // type.
        for (Method method : listener.getClass().getMethods()) {
            if (method.isAnnotationPresent(EventHandler.class) && method.getParameterCount() == 1
                    && method.getParameterTypes()[0].isAssignableFrom(AsyncPlayerChatEvent.class)) {
                chatHandlers.add(Map.entry(listener, method));
            }
        }
    }

    @Override
    public PluginManager getPluginManager() {
        return this;
    }

    @Override
    public Player getPlayer(String name) {
        // Exact, case-sensitive name only, unlike Bukkit, which also matches a name prefix
        // ignoring case.
        return players.get(name);
    }

    @Override
    public PluginCommand getPluginCommand(String name) {
        return commands.get(name);
    }

    /** Reads console lines until stop or the end of input. */
    public static void main(String[] args) throws IOException, ReflectiveOperationException {
        StandInServer server = new StandInServer(new File("plugins"), System.out);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        do {
            line = in.readLine();
        } while (server.console(line == null ? "stop" : line));
    }

    /** Prints what it is sent, with its name. */
    private class Sender implements CommandSender {
        private final String name;

        Sender(String name) {
            this.name = name;
        }

        @Override
        public void sendMessage(String message) {
            out.println("[to " + name + "] " + message);
        }

        @Override
        public String getName() {
            return name;
        }
    }

    /** A player in offline mode, whose UUID comes from the name, so a restart finds the same player. */
    private class OnlinePlayer extends Sender implements Player {
        OnlinePlayer(String name) {
            super(name);
        }

        @Override
        public UUID getUniqueId() {
            return UUID.nameUUIDFromBytes(("OfflinePlayer:" + getName()).getBytes(StandardCharsets.UTF_8));
        }
    }
}
