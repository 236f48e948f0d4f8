// Stand-in for Paper's org.bukkit.command.RemoteConsoleCommandSender (not the real API): a remote
// console; the console server has none.
package org.bukkit.command;

public interface RemoteConsoleCommandSender extends CommandSender {
}
