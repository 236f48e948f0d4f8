package me.torvera.simpleteams.models;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Location;

/**
 * A team: its members with their ranks in join order, its home and its warps. The id is the
 * lowercased name; warp names are matched lowercased. Chat toggles live only in memory.
 */
public class Team {

    private String name;
    private final Map<UUID, TeamRank> members = Collections.synchronizedMap(new LinkedHashMap<>());
    private final Set<UUID> chatToggled = ConcurrentHashMap.newKeySet();
    private Location home;
    private final Map<String, Location> warps = new LinkedHashMap<>();

    /** The owner is the first member. */
    public Team(String name, UUID owner) {
        this.name = name;
        members.put(owner, TeamRank.OWNER);
    }

    public String getId() { return name.toLowerCase(); }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }

    /** The member ranked OWNER now, or null. */
    public UUID getOwner() {
        return members.entrySet().stream().filter(e -> e.getValue() == TeamRank.OWNER)
                .map(Map.Entry::getKey).findFirst().orElse(null);
    }

    /** A copy, so the async chat thread can walk it while the main thread changes the team. */
    public Map<UUID, TeamRank> getMembers() {
        synchronized (members) { return Collections.unmodifiableMap(new LinkedHashMap<>(members)); }
    }
    public TeamRank getRank(UUID uuid) { return members.get(uuid); }
    public boolean isMember(UUID uuid) { return members.containsKey(uuid); }
    public int getMemberCount() { return members.size(); }
    public void addMember(UUID uuid) { members.put(uuid, TeamRank.MEMBER); }
    public void setRank(UUID uuid, TeamRank rank) { members.put(uuid, rank); }

    public void removeMember(UUID uuid) {
        members.remove(uuid);
        chatToggled.remove(uuid);
    }

    /** Returns whether team chat is now on for the player. */
    public boolean toggleChat(UUID uuid) {
        if (chatToggled.remove(uuid)) return false;
        return chatToggled.add(uuid);
    }

    public boolean hasChatToggled(UUID uuid) { return chatToggled.contains(uuid); }

    public void setChatToggle(UUID uuid, boolean on) {
        if (on) chatToggled.add(uuid);
        else chatToggled.remove(uuid);
    }

    public Location getHome() { return home; }
    /** Null removes the home. */
    public void setHome(Location home) { this.home = home; }
    public boolean hasHome() { return home != null; }

    public Map<String, Location> getWarps() { return Collections.unmodifiableMap(warps); }
    public Location getWarp(String warpName) { return warps.get(warpName.toLowerCase()); }
    public boolean hasWarp(String warpName) { return warps.containsKey(warpName.toLowerCase()); }
    public void setWarp(String warpName, Location location) { warps.put(warpName.toLowerCase(), location); }
    public void removeWarp(String warpName) { warps.remove(warpName.toLowerCase()); }
}
