// Stand-in for Paper's org.bukkit.entity.Player (not the real API): a player of the console server.
// Its UUID comes from its name as on an offline-mode server; what it receives is printed.
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import net.kyori.adventure.text.Component;

import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;

public class Player extends OfflinePlayer implements CommandSender {
    private final Server server;
    private boolean op;
    private boolean online;
    private Location location;

    public Player(Server server, String name, Location location) {
        super(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), name);
        this.server = server;
        this.location = location;
    }

    public boolean isOp() { return op; }
    public void setOp(boolean op) { this.op = op; }
    public boolean isOnline() { return online; }
    public void setOnline(boolean online) { this.online = online; }
    public Location getLocation() { return location; }

    public void teleport(Location to) {
        location = to;
        server.print(String.format("%s teleported to %.1f, %.1f, %.1f (%s)",
                getName(), to.getX(), to.getY(), to.getZ(), to.getWorld().getName()));
    }

    @Override
    public void sendMessage(Component message) { server.message(getName(), message); }

    /** Operators hold every permission, as plugin.yml's "default: op" gives. */
    @Override
    public boolean hasPermission(String permission) { return op; }
}
