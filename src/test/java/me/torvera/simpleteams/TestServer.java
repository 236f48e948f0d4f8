package me.torvera.simpleteams;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import consoleserver.ConsoleServer;

/** The console server in-process on a folder, with the plug-in from the test class path. */
class TestServer {
    final Path dir;
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private ConsoleServer server;

    TestServer(Path dir) throws Exception {
        this.dir = dir;
        start();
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
}
