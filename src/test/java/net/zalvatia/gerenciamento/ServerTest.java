package net.zalvatia.gerenciamento;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.bukkit.Server;
import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

/** Starts the server with the plug-in in a temporary plugins folder, as the start command does. */
abstract class ServerTest {

    @TempDir
    File plugins;
    File configFile;
    Server server;
    private final ByteArrayOutputStream output = new ByteArrayOutputStream();
    private int read;

    @BeforeEach
    void start() throws Exception {
        server = new Server(plugins, new PrintStream(output, true, StandardCharsets.UTF_8));
        server.loadPlugin();
        configFile = new File(plugins, "Gerenciamento/config.yml");
    }

    @AfterEach
    void stop() {
        server.stop();
    }

    /** Runs console lines, then returns what was printed since the last read. */
    String run(String... lines) {
        for (String line : lines) server.console(line);
        return printed();
    }

    String tick(int ticks) {
        server.tick(ticks);
        return printed();
    }

    String printed() {
        String all = output.toString(StandardCharsets.UTF_8);
        String fresh = all.substring(read);
        read = all.length();
        return fresh;
    }

    /** Edits config.yml on disk as a server owner would, key by key (null removes one), without reloading. */
    void edit(Object... pathsAndValues) throws IOException {
        YamlConfiguration config = YamlConfiguration.loadConfiguration(configFile);
        for (int i = 0; i < pathsAndValues.length; i += 2) config.set((String) pathsAndValues[i], pathsAndValues[i + 1]);
        config.save(configFile);
    }

    String configOnDisk() throws IOException {
        return Files.readString(configFile.toPath());
    }

    static int count(String text, String part) {
        return text.split(java.util.regex.Pattern.quote(part), -1).length - 1;
    }
}
