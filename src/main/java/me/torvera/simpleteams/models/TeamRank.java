package me.torvera.simpleteams.models;

/**
 * A member's rank. A higher level outranks a lower one; the display carries '&' colour codes.
 */
public enum TeamRank {
    OWNER(3, "&6Owner"),
    OFFICER(2, "&eOfficer"),
    MEMBER(1, "&7Member");

    private final int level;
    private final String display;

    TeamRank(int level, String display) {
        this.level = level;
        this.display = display;
    }

    public int getLevel() { return level; }
    public String getDisplay() { return display; }

    public boolean isAtLeast(TeamRank other) { return level >= other.level; }
}
