// Stand-in for Paper's org.bukkit.command.Command (not the real API): a command that senders run.
package org.bukkit.command;

public abstract class Command {
}
