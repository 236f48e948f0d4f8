// Stand-in for Paper's org.bukkit.OfflinePlayer (not the real API): a UUID and the name last seen
// with it (null for a UUID that never joined).
package org.bukkit;

import java.util.UUID;

public class OfflinePlayer {
    private final UUID uniqueId;
    private final String name;

    public OfflinePlayer(UUID uniqueId, String name) {
        this.uniqueId = uniqueId;
        this.name = name;
    }

    public UUID getUniqueId() { return uniqueId; }
    public String getName() { return name; }
}
