package me.torvera.simpleteams;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import consoleserver.ConsoleServer;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs the console server in-process on a temporary folder, with the plug-in from the test class
 * path; every test starts with Alice, Bob, Carol, Dave and the operator Op online and Alice's team Red.
 */
abstract class ServerTest {
    @TempDir
    Path dir;
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private ConsoleServer server;

    @BeforeEach
    void startWithRed() throws Exception {
        start();
        run("join Alice", "join Bob", "join Carol", "join Dave", "join Op op", "Alice /team create Red");
    }

    void start() throws Exception {
        server = new ConsoleServer(dir.toFile(), new PrintStream(out, true));
        server.enable(getClass().getClassLoader());
    }

    /** Feeds the lines and returns what they printed. */
    String run(String... lines) {
        out.reset();
        for (String line : lines) server.handle(line);
        return out.toString();
    }

    String stop() {
        out.reset();
        server.stop();
        return out.toString();
    }

    Path data(String file) { return dir.resolve("plugins/SimpleTeams/" + file); }

    /** Sets a key of the data folder's config.yml and reloads it from the console. */
    void config(String key, String value) throws IOException {
        Path file = data("config.yml");
        Files.writeString(file, Files.readString(file).replaceAll("(?m)^" + key + ":.*$", key + ": " + value));
        run("console /team reload");
    }

    static void has(String out, String... parts) {
        for (String part : parts) assertTrue(out.contains(part), () -> "missing \"" + part + "\" in:\n" + out);
    }
}
