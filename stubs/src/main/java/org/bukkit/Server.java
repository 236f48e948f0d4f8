// Stand-in for Paper's org.bukkit.Server (not the real API): the players, worlds, console and
// plug-in manager of the console server, and the place where everything they receive is printed.
package org.bukkit;

import java.io.PrintStream;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;

public class Server {
    private final PrintStream out;
    private final Map<UUID, Player> players = new LinkedHashMap<>(); // everyone who has joined
    private final Map<String, World> worlds = new HashMap<>();
    private final PluginManager pluginManager = new PluginManager();
    private final ConsoleCommandSender console = new ConsoleCommandSender() {
        @Override public void sendMessage(Component message) { message("console", message); }
        @Override public boolean hasPermission(String permission) { return true; }
    };

    public Server(PrintStream out) { this.out = out; }

    /** Brings NAME online at world 0, 64, 0 the first time, where it left otherwise. */
    public Player join(String name, boolean op) {
        Player fresh = new Player(this, name, new Location(getWorld("world"), 0, 64, 0, 0, 0));
        Player player = players.computeIfAbsent(fresh.getUniqueId(), id -> fresh);
        player.setOp(op);
        player.setOnline(true);
        return player;
    }

    public Player getPlayer(String name) {
        return getOnlinePlayers().stream().filter(p -> p.getName().equalsIgnoreCase(name)).findFirst().orElse(null);
    }

    public Player getPlayer(UUID id) {
        Player player = players.get(id);
        return player != null && player.isOnline() ? player : null;
    }

    public OfflinePlayer getOfflinePlayer(UUID id) {
        OfflinePlayer known = players.get(id);
        return known != null ? known : new OfflinePlayer(id, null);
    }

    public Collection<Player> getOnlinePlayers() {
        return players.values().stream().filter(Player::isOnline).toList();
    }

    /** Every world name stands for a world. */
    public World getWorld(String name) { return worlds.computeIfAbsent(name, World::new); }

    public PluginManager getPluginManager() { return pluginManager; }

    public ConsoleCommandSender getConsoleSender() { return console; }

    public void message(String receiver, Component message) {
        print("[" + receiver + "] " + PlainTextComponentSerializer.plainText().serialize(message));
    }

    public void print(String line) { out.println(line); }
}
