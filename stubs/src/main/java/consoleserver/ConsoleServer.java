// The console server: plays the part of the Paper server that hosts the plug-in (not the real one).
// It loads a plug-in by its plugin.yml, gives it the data folder plugins/NAME under the working
// folder, enables it, then reads player lines (see README.md) until "stop" or the end of input.
package consoleserver;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;

import io.papermc.paper.event.player.AsyncChatEvent;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.JavaPlugin;

public class ConsoleServer {
    private final File workDir;
    private final Server server;
    private JavaPlugin plugin;

    public ConsoleServer(File workDir, PrintStream out) {
        this.workDir = workDir;
        server = new Server(out);
        Bukkit.setServer(server);
    }

    public static void main(String[] args) throws Exception {
        if (args.length != 1) {
            System.err.println("Usage: java -jar console-server.jar PLUGIN.jar");
            System.exit(2);
        }
        ConsoleServer host = new ConsoleServer(new File("."), System.out);
        host.enable(new URLClassLoader(new URL[] {new File(args[0]).toURI().toURL()},
                ConsoleServer.class.getClassLoader()));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null && !line.trim().equals("stop"); ) {
            try {
                host.handle(line);
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
        host.stop();
    }

    /** Loads the main class that the loader's plugin.yml names and enables it. */
    public void enable(ClassLoader loader) throws Exception {
        PluginDescriptionFile description;
        try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
            description = new PluginDescriptionFile(in);
        }
        plugin = (JavaPlugin) loader.loadClass(description.getMain()).getDeclaredConstructor().newInstance();
        plugin.init(server, description, new File(workDir, "plugins/" + description.getName()));
        // Only onEnable is called here, whereas Paper calls a plug-in's onLoad before enabling it.
        plugin.onEnable();
    }

    public void stop() { plugin.onDisable(); }

    public void handle(String line) {
        String[] words = line.trim().split(" +");
        if (words[0].isEmpty()) return;
        switch (words[0]) {
            case "join" -> server.join(words[1], words.length > 2 && words[2].equals("op"));
            case "quit" -> {
                Player player = online(words[1]);
                if (player == null) return;
                server.getPluginManager().callEvent(new PlayerQuitEvent(player));
                player.setOnline(false);
            }
            case "tp" -> {
                Player player = online(words[1]);
                if (player == null) return;
                String world = words.length > 5 ? words[5] : player.getLocation().getWorld().getName();
                player.teleport(new Location(server.getWorld(world), Double.parseDouble(words[2]),
                        Double.parseDouble(words[3]), Double.parseDouble(words[4]), 0, 0));
            }
            // "tab NAME /team ARGS": a trailing space stands for an empty last argument.
            case "tab" -> command(words[1], line.substring(line.indexOf('/')), true);
            default -> {
                String text = line.trim().substring(words[0].length()).trim();
                if (text.startsWith("/")) command(words[0], text, false);
                else chat(words[0], text);
            }
        }
    }

    private Player online(String name) {
        Player player = server.getPlayer(name);
        if (player == null) server.print(name + " is not online.");
        return player;
    }

    private void command(String name, String text, boolean tab) {
        CommandSender sender = name.equals("console") ? server.getConsoleSender() : online(name);
        if (sender == null) return;
        String label = text.substring(1).split(" ", 2)[0];
        String rest = text.substring(Math.min(text.length(), label.length() + 2));
        PluginCommand command = plugin.getCommand(label.toLowerCase());
        if (command == null) {
            sender.sendMessage(Component.text("Unknown command: /" + label));
        } else if (tab) {
            server.print(name + " tab: " + String.join(", ", command.tabComplete(sender, label, rest.split(" ", -1))));
        } else {
            command.execute(sender, label, rest.isBlank() ? new String[0] : rest.trim().split(" +"));
        }
    }

    private void chat(String name, String text) {
        Player player = online(name);
        if (player == null) return;
        // The event is called on the thread that reads the line, whereas Paper fires
        // AsyncChatEvent off the main thread.
        AsyncChatEvent event = new AsyncChatEvent(player, Component.text(text));
        server.getPluginManager().callEvent(event);
        if (event.isCancelled()) return;
        Component shown = Component.text("<" + player.getName() + "> " + text);
        server.getOnlinePlayers().forEach(p -> p.sendMessage(shown));
    }
}
