/*
 * Turns text written with '&' color codes into Adventure components and sends it to one command
 * sender or to a group of players.
 */
package me.torvera.simpleteams.utils;

import java.util.Collection;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public final class MessageUtil {
    /**
     * Reads '&' codes, so "&cHi" shows "Hi" in red.
     */
    private static final LegacyComponentSerializer LEGACY = LegacyComponentSerializer.legacyAmpersand();
    private MessageUtil() {}

    public static Component color(String s) {
        return LEGACY.deserialize(s);
    }

    public static void send(CommandSender sender, String message) {
        sender.sendMessage(color(message));
    }

    public static void broadcast(Collection<? extends Player> players, String message) {
        // Parsed once before the loop, so every player gets the same component.
        Component c = color(message);
        for (Player p : players) p.sendMessage(c);
    }
}
