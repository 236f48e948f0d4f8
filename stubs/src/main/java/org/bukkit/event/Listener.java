// Stand-in for Paper's org.bukkit.event.Listener (not the real API): a holder of event handlers.
package org.bukkit.event;

public interface Listener {
}
