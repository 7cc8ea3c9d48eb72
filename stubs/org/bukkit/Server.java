// Stand-in for the Paper server (no registry serves it): loads the plug-in named by plugin.yml as the server
// does, runs 20 ticks a second on one main thread and takes console lines from standard input between ticks.
// Console lines: join <name>, quit <name>, op <name>, as <name> <command line>, tab <command line>, stop,
// and any other line is a command run by the console.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

public class Server {

    private final File pluginsFolder;
    private final PrintStream out;
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final PluginManager pluginManager = new PluginManager();
    private final Map<String, Player> online = new LinkedHashMap<>();
    private final Set<String> playedBefore = new HashSet<>();
    private final Set<String> ops = new HashSet<>();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final CommandSender console = new CommandSender() {
        @Override
        public void sendMessage(String message) {
            out.println(message);
        }

        @Override
        public boolean hasPermission(String name) {
            return true;
        }

        @Override
        public String getName() {
            return "CONSOLE";
        }
    };
    private JavaPlugin plugin;
    private boolean running = true;

    public Server(File pluginsFolder, PrintStream out) {
        this.pluginsFolder = pluginsFolder;
        this.out = out;
        Bukkit.setServer(this);
    }

    public static void main(String[] args) throws Exception {
        Server server = new Server(new File("plugins"), new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8));
        server.loadPlugin();
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String line = in.readLine(); line != null; line = in.readLine()) lines.add(line);
            } catch (IOException ignored) {
                // the end of the console is the end of the server
            }
            lines.add("stop");
        }, "console");
        reader.setDaemon(true);
        reader.start();
        long nextTick = System.nanoTime();
        while (server.running) {
            for (String line = lines.poll(); line != null && server.running; line = lines.poll()) server.console(line);
            if (!server.running) break;
            server.tick(1);
            nextTick += 50_000_000L;
            Thread.sleep(Math.max(0, (nextTick - System.nanoTime()) / 1_000_000L));
        }
    }

    /** Reads plugin.yml from the class path, creates its main class, gives it its commands and enables it. */
    public JavaPlugin loadPlugin() throws ReflectiveOperationException, IOException {
        YamlConfiguration description;
        try (Reader in = new InputStreamReader(getClass().getClassLoader().getResourceAsStream("plugin.yml"), StandardCharsets.UTF_8)) {
            description = YamlConfiguration.loadConfiguration(in);
        }
        String name = description.getString("name");
        Map<String, PluginCommand> declared = new HashMap<>();
        if (description.getConfigurationSection("commands") != null) {
            for (String command : description.getConfigurationSection("commands").getKeys(false)) {
                PluginCommand pluginCommand = new PluginCommand(command, description.getStringList("commands." + command + ".aliases"));
                declared.put(command.toLowerCase(), pluginCommand);
                commands.put(command.toLowerCase(), pluginCommand);
                pluginCommand.getAliases().forEach(alias -> commands.put(alias.toLowerCase(), pluginCommand));
            }
        }
        Logger logger = new Logger(name, null) {
            @Override
            public void log(LogRecord record) {
                out.println("[" + record.getLevel() + "] [" + name + "] " + record.getMessage());
            }
        };
        plugin = (JavaPlugin) Class.forName(description.getString("main")).getDeclaredConstructor().newInstance();
        plugin.init(this, name, new File(pluginsFolder, name), logger, declared);
        logger.info("Enabling " + name + " v" + description.getString("version"));
        plugin.onEnable();
        return plugin;
    }

    /** Runs one console line. */
    public void console(String line) {
        if (line.isBlank()) return;
        String[] words = line.split(" ", 2);
        String rest = words.length > 1 ? words[1] : "";
        switch (words[0].toLowerCase()) {
            case "join" -> join(rest.trim());
            case "quit" -> quit(rest.trim());
            case "op" -> {
                // Operator status is kept only in memory here and applied again on join, while
                // Paper saves operators to disk.
                ops.add(rest.trim().toLowerCase());
                Player player = getPlayer(rest.trim());
                if (player != null) player.setOp(true);
                out.println("Made " + rest.trim() + " a server operator");
            }
            case "as" -> {
                String[] parts = rest.split(" ", 2);
                Player player = getPlayer(parts[0]);
                if (player == null) out.println("No player online named " + parts[0]);
                else dispatch(player, parts.length > 1 ? parts[1] : "");
            }
            case "tab" -> out.println("completions: " + String.join(" ", tabComplete(console, rest)));
            case "stop" -> stop();
            default -> dispatch(console, line);
        }
    }

    private void join(String name) {
        if (getPlayer(name) != null) {
            out.println(name + " is already online");
            return;
        }
        // Earlier joins are remembered only in this object's memory, so a new Server treats every
        // name as a first join, while Paper keeps this in saved player data.
        Player player = new Player(name, !playedBefore.add(name.toLowerCase()), out);
        player.setOp(ops.contains(name.toLowerCase()));
        online.put(name.toLowerCase(), player);
        out.println(name + " joined the game");
        pluginManager.callEvent(new PlayerJoinEvent(player));
    }

    private void quit(String name) {
        Player player = getPlayer(name);
        if (player == null) {
            out.println("No player online named " + name);
            return;
        }
        pluginManager.callEvent(new PlayerQuitEvent(player));
        online.remove(name.toLowerCase());
        out.println(name + " left the game");
    }

    /** Runs a command line (a leading "/" allowed) for the sender, the command found by name or alias. */
    public void dispatch(CommandSender sender, String line) {
        String[] args = (line.startsWith("/") ? line.substring(1) : line).split(" ");
        PluginCommand command = commands.get(args[0].toLowerCase());
        if (command == null) {
            sender.sendMessage("Unknown command: " + args[0]);
            return;
        }
        try {
            command.execute(sender, args[0], Arrays.copyOfRange(args, 1, args.length));
        } catch (RuntimeException e) {
            sender.sendMessage("An internal error occurred while attempting to perform this command");
            e.printStackTrace();
        }
    }

    /** The completions of the last argument of a partial command line; a trailing space starts an empty one. */
    public List<String> tabComplete(CommandSender sender, String line) {
        String[] args = (line.startsWith("/") ? line.substring(1) : line).split(" ", -1);
        PluginCommand command = commands.get(args[0].toLowerCase());
        if (command == null || args.length < 2) return List.of();
        return command.tabComplete(sender, args[0], Arrays.copyOfRange(args, 1, args.length));
    }

    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) scheduler.tick();
    }

    public void stop() {
        if (!running) return;
        running = false;
        plugin.onDisable();
        out.println("Server stopped");
    }

    /**
     * Returns a snapshot copied at the call, whereas Paper's collection is a live view that
     * reflects later joins and quits.
     */
    public Collection<? extends Player> getOnlinePlayers() {
        return List.copyOf(online.values());
    }

    /**
     * Matches only the whole name, ignoring case; Paper's getPlayer also falls back to an online
     * player whose name starts with the text.
     */
    public Player getPlayer(String name) {
        return online.get(name.toLowerCase());
    }

    public int broadcastMessage(String message) {
        online.values().forEach(player -> player.sendMessage(message));
        console.sendMessage(message);
        return online.size() + 1;
    }

    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }
}
