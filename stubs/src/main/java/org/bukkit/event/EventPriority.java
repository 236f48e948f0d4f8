// Stand-in for Paper's org.bukkit.event.EventPriority (not the real API): handlers run in this order.
package org.bukkit.event;

public enum EventPriority {
    LOWEST, NORMAL
}
