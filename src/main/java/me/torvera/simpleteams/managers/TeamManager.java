/*
 * Holds every team in memory and applies the rules for creating, inviting, joining, leaving,
 * kicking, ranking, transferring and renaming. Teams are keyed by id in insertion order, a reverse
 * index maps each member's UUID to their team id, and pending invites map each invited player to
 * team ids with an expiry time in milliseconds. Most mutating methods check preconditions in a
 * fixed order and return the first failing enum value. They then update both maps together and ask
 * the data manager to save, while inviting and denying change only in-memory state.
 */
package me.torvera.simpleteams.managers;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import me.torvera.simpleteams.SimpleTeams;
import me.torvera.simpleteams.models.Team;
import me.torvera.simpleteams.models.TeamRank;

public class TeamManager {

    private final SimpleTeams plugin;
    /**
     * Synchronized wrapper makes single calls atomic; LinkedHashMap keeps insertion order, and a
     * renamed team moves to the end because renameTeam removes and re-puts it.
     */
    private final Map<String, Team> teams = Collections.synchronizedMap(new LinkedHashMap<>()); // teamId -> Team
    /**
     * Must stay in step with each Team's members: every method that adds or removes a member
     * updates this index too.
     */
    private final Map<UUID, String> playerTeams = new ConcurrentHashMap<>();  // playerUUID -> teamId
    /**
     * Expiry is an absolute System.currentTimeMillis value; expired entries are removed only
     * lazily, by acceptInvite and getPendingInvites.
     */
    private final Map<UUID, Map<String, Long>> pendingInvites = new HashMap<>(); // playerUUID -> (teamId -> expiry)

    public TeamManager(SimpleTeams plugin) {
        this.plugin = plugin;
    }

    /**
     * Overwrites any team already stored under the same id and indexes every member; it does not
     * save.
     */
    public void registerTeam(Team team) {
        teams.put(team.getId(), team);
        for (UUID uuid : team.getMembers().keySet()) {
            playerTeams.put(uuid, team.getId());
        }
    }

    // ──────────────────────────────────────────────────
    //  Result enums
    // ──────────────────────────────────────────────────

    public enum CreateResult {
        /**
         * createTeam returns these failures in the order it checks them, so a name that is both
         * too short and taken reports NAME_TOO_SHORT.
         */
        SUCCESS,
        NAME_TOO_SHORT,
        NAME_TOO_LONG,
        NAME_INVALID_CHARS,
        NAME_TAKEN,
        ALREADY_IN_TEAM,
        MAX_TEAMS_REACHED
    }

    public enum InviteResult {
        SUCCESS, TEAM_NOT_FOUND, NOT_IN_TEAM, NO_PERMISSION, ALREADY_IN_TEAM, TARGET_IN_OTHER_TEAM, TEAM_FULL
    }

    public enum JoinResult {
        SUCCESS, NO_INVITE, INVITE_EXPIRED, TEAM_NOT_FOUND, ALREADY_IN_TEAM, TEAM_FULL
    }

    public enum LeaveResult {
        SUCCESS, NOT_IN_TEAM, IS_OWNER
    }

    public enum KickResult {
        SUCCESS, TEAM_NOT_FOUND, NOT_IN_TEAM, TARGET_NOT_IN_TEAM, NO_PERMISSION, CANNOT_KICK_EQUAL_OR_HIGHER
    }

    public enum PromoteResult {
        SUCCESS, TEAM_NOT_FOUND, NOT_IN_TEAM, NO_PERMISSION, ALREADY_MAX_RANK
    }

    public enum DemoteResult {
        SUCCESS, TEAM_NOT_FOUND, NOT_IN_TEAM, NO_PERMISSION, ALREADY_MIN_RANK, CANNOT_DEMOTE
    }

    public enum TransferResult {
        SUCCESS, TEAM_NOT_FOUND, NOT_OWNER, TARGET_NOT_IN_TEAM
    }

    public enum RenameResult {
        SUCCESS, TEAM_NOT_FOUND, NAME_TOO_SHORT, NAME_TOO_LONG, NAME_INVALID_CHARS, NAME_TAKEN
    }

    // ──────────────────────────────────────────────────
    //  Team creation / disbanding
    // ──────────────────────────────────────────────────

    public CreateResult createTeam(String name, UUID owner) {
        // A max-teams value of 0 or less means no limit, as the check below only applies when it
        // is positive.
        int minLen = plugin.getConfig().getInt("min-name-length", 3);
        int maxLen = plugin.getConfig().getInt("max-name-length", 16);
        int maxTeams = plugin.getConfig().getInt("max-teams", 0);
        boolean allowColored = plugin.getConfig().getBoolean("allow-colored-names", false);

        // Colour codes are stripped only for the length checks, so '&aRed' counts as 3 characters;
        // the raw name is what gets stored and compared.
        String stripped = name.replaceAll("&[0-9a-fA-FkKlLmMnNoOrR]", "");
        if (stripped.length() < minLen) return CreateResult.NAME_TOO_SHORT;
        if (stripped.length() > maxLen) return CreateResult.NAME_TOO_LONG;
        // With coloured names off, any '&' fails, even one that does not form a colour code.
        if (!allowColored && name.contains("&")) return CreateResult.NAME_INVALID_CHARS;
        // Only letters, digits, underscore and '&' pass; spaces or other symbols return
        // NAME_INVALID_CHARS.
        if (!name.matches("[a-zA-Z0-9_&]+")) return CreateResult.NAME_INVALID_CHARS;
        // Uniqueness uses the lowercased raw name, so 'Red' and 'RED' collide, while '&aRed' and
        // 'Red' are different keys.
        if (teams.containsKey(name.toLowerCase())) return CreateResult.NAME_TAKEN;
        if (playerTeams.containsKey(owner)) return CreateResult.ALREADY_IN_TEAM;
        // The team-count cap is checked last, after the name and owner checks.
        if (maxTeams > 0 && teams.size() >= maxTeams) return CreateResult.MAX_TEAMS_REACHED;

        Team team = new Team(name, owner);
        registerTeam(team);
        plugin.getDataManager().saveTeams();
        return CreateResult.SUCCESS;
    }

    /**
     * An unknown id returns silently; the id must match the stored key exactly, since it is not
     * lowercased here.
     */
    public void disbandTeam(String teamId) {
        Team team = teams.get(teamId);
        if (team == null) return;

        for (UUID uuid : team.getMembers().keySet()) {
            playerTeams.remove(uuid);
        }
        // Invites to the disbanded team are dropped from every player's map; inner maps that
        // become empty are kept.
        pendingInvites.values().forEach(m -> m.remove(teamId));
        teams.remove(teamId);
        plugin.getDataManager().saveTeams();
    }

    // ──────────────────────────────────────────────────
    //  Invite system
    // ──────────────────────────────────────────────────

    public InviteResult invitePlayer(UUID inviter, UUID target, String teamId) {
        Team team = teams.get(teamId);
        if (team == null) return InviteResult.TEAM_NOT_FOUND;
        if (!team.isMember(inviter)) return InviteResult.NOT_IN_TEAM;
        // Only officers and above may invite.
        if (!team.getRank(inviter).isAtLeast(TeamRank.OFFICER)) return InviteResult.NO_PERMISSION;
        if (team.isMember(target)) return InviteResult.ALREADY_IN_TEAM;
        // This check comes after the own-team check, so a target already in this team reports
        // ALREADY_IN_TEAM.
        if (playerTeams.containsKey(target)) return InviteResult.TARGET_IN_OTHER_TEAM;

        int maxMembers = plugin.getConfig().getInt("max-team-members", 20);
        // A cap of 0 or less disables the limit. The check counts only current members, so more
        // invites than free slots can be sent, and later accepts then return TEAM_FULL.
        if (maxMembers > 0 && team.getMemberCount() >= maxMembers) return InviteResult.TEAM_FULL;

        // The timeout is in seconds; the default 60 gives an expiry 60000 ms after now. A repeat
        // invite to the same team replaces the earlier expiry.
        long timeoutMs = plugin.getConfig().getLong("invite-timeout", 60) * 1000L;
        pendingInvites.computeIfAbsent(target, k -> new HashMap<>())
                      .put(teamId, System.currentTimeMillis() + timeoutMs);
        return InviteResult.SUCCESS;
    }

    public JoinResult acceptInvite(UUID player, String teamId) {
        Map<String, Long> invites = pendingInvites.get(player);
        if (invites == null || !invites.containsKey(teamId)) return JoinResult.NO_INVITE;

        // An expiry strictly before now counts as expired. The invite is removed, so a second
        // accept reports NO_INVITE.
        if (invites.get(teamId) < System.currentTimeMillis()) {
            invites.remove(teamId);
            return JoinResult.INVITE_EXPIRED;
        }

        Team team = teams.get(teamId);
        // The invite is dropped when its team no longer exists.
        if (team == null) {
            invites.remove(teamId);
            return JoinResult.TEAM_NOT_FOUND;
        }
        // ALREADY_IN_TEAM and TEAM_FULL leave the invite in place, so it can be accepted later
        // while it is still valid.
        if (playerTeams.containsKey(player)) return JoinResult.ALREADY_IN_TEAM;

        int maxMembers = plugin.getConfig().getInt("max-team-members", 20);
        if (maxMembers > 0 && team.getMemberCount() >= maxMembers) return JoinResult.TEAM_FULL;

        // Membership, index and invite are updated together before saving.
        team.addMember(player);
        playerTeams.put(player, teamId);
        invites.remove(teamId);
        plugin.getDataManager().saveTeams();
        return JoinResult.SUCCESS;
    }

    public boolean denyInvite(UUID player, String teamId) {
        Map<String, Long> invites = pendingInvites.get(player);
        // Expiry is not checked, so an expired invite that has not yet been purged can still be
        // denied and returns true.
        if (invites == null || !invites.containsKey(teamId)) return false;
        invites.remove(teamId);
        return true;
    }

    // ──────────────────────────────────────────────────
    //  Member management
    // ──────────────────────────────────────────────────

    public LeaveResult leaveTeam(UUID player) {
        String teamId = playerTeams.get(player);
        if (teamId == null) return LeaveResult.NOT_IN_TEAM;
        Team team = teams.get(teamId);
        // An owner must transfer ownership before leaving.
        if (team.getRank(player) == TeamRank.OWNER) return LeaveResult.IS_OWNER;

        team.removeMember(player);
        playerTeams.remove(player);
        plugin.getDataManager().saveTeams();
        return LeaveResult.SUCCESS;
    }

    public KickResult kickPlayer(UUID kicker, UUID target, String teamId) {
        Team team = teams.get(teamId);
        if (team == null) return KickResult.TEAM_NOT_FOUND;
        if (!team.isMember(kicker)) return KickResult.NOT_IN_TEAM;
        if (!team.isMember(target)) return KickResult.TARGET_NOT_IN_TEAM;

        TeamRank kickerRank = team.getRank(kicker);
        TeamRank targetRank = team.getRank(target);
        // Permission is checked before rank comparison, so a plain member always gets
        // NO_PERMISSION.
        if (!kickerRank.isAtLeast(TeamRank.OFFICER)) return KickResult.NO_PERMISSION;
        // Ranks are compared by level, so an officer cannot kick another officer, and kicking
        // yourself fails because the levels are equal.
        if (targetRank.getLevel() >= kickerRank.getLevel()) return KickResult.CANNOT_KICK_EQUAL_OR_HIGHER;

        team.removeMember(target);
        playerTeams.remove(target);
        plugin.getDataManager().saveTeams();
        return KickResult.SUCCESS;
    }

    /** Admin kick — removes a player from their team without permission checks. */
    public boolean adminKickPlayer(UUID target) {
        // There is no rank check, so the target may be the team owner.
        String teamId = playerTeams.get(target);
        if (teamId == null) return false;
        Team team = teams.get(teamId);
        if (team == null) return false;
        team.removeMember(target);
        playerTeams.remove(target);
        plugin.getDataManager().saveTeams();
        return true;
    }

    public PromoteResult promotePlayer(UUID promoter, UUID target, String teamId) {
        Team team = teams.get(teamId);
        if (team == null) return PromoteResult.TEAM_NOT_FOUND;
        if (!team.isMember(promoter) || !team.isMember(target)) return PromoteResult.NOT_IN_TEAM;
        // Requiring OWNER limits rank changes to the team owner.
        if (!team.getRank(promoter).isAtLeast(TeamRank.OWNER)) return PromoteResult.NO_PERMISSION;

        TeamRank targetRank = team.getRank(target);
        // Promotion only reaches OFFICER; any other rank is set straight to OFFICER, and OWNER is
        // reached only through transferOwnership.
        if (targetRank == TeamRank.OWNER || targetRank == TeamRank.OFFICER)
            return PromoteResult.ALREADY_MAX_RANK;

        team.setRank(target, TeamRank.OFFICER);
        plugin.getDataManager().saveTeams();
        return PromoteResult.SUCCESS;
    }

    public DemoteResult demotePlayer(UUID demoter, UUID target, String teamId) {
        Team team = teams.get(teamId);
        if (team == null) return DemoteResult.TEAM_NOT_FOUND;
        if (!team.isMember(demoter) || !team.isMember(target)) return DemoteResult.NOT_IN_TEAM;
        if (!team.getRank(demoter).isAtLeast(TeamRank.OWNER)) return DemoteResult.NO_PERMISSION;

        TeamRank targetRank = team.getRank(target);
        // Any rank other than MEMBER or OWNER drops straight to MEMBER.
        if (targetRank == TeamRank.MEMBER) return DemoteResult.ALREADY_MIN_RANK;
        if (targetRank == TeamRank.OWNER) return DemoteResult.CANNOT_DEMOTE;

        team.setRank(target, TeamRank.MEMBER);
        plugin.getDataManager().saveTeams();
        return DemoteResult.SUCCESS;
    }

    public TransferResult transferOwnership(UUID owner, UUID newOwner, String teamId) {
        Team team = teams.get(teamId);
        if (team == null) return TransferResult.TEAM_NOT_FOUND;
        // Only the current owner passes; the new owner must already be a member.
        if (team.getRank(owner) != TeamRank.OWNER) return TransferResult.NOT_OWNER;
        if (!team.isMember(newOwner)) return TransferResult.TARGET_NOT_IN_TEAM;

        // The old owner becomes an officer first. If owner and newOwner are the same UUID, the
        // second call restores OWNER, so the team is unchanged.
        team.setRank(owner, TeamRank.OFFICER);
        team.setRank(newOwner, TeamRank.OWNER);
        plugin.getDataManager().saveTeams();
        return TransferResult.SUCCESS;
    }

    // ──────────────────────────────────────────────────
    //  Rename
    // ──────────────────────────────────────────────────

    public RenameResult renameTeam(String oldId, String newName) {
        // The old id is lowercased for every lookup here, unlike disbandTeam.
        Team team = teams.get(oldId.toLowerCase());
        if (team == null) return RenameResult.TEAM_NOT_FOUND;

        int minLen = plugin.getConfig().getInt("min-name-length", 3);
        int maxLen = plugin.getConfig().getInt("max-name-length", 16);
        boolean allowColored = plugin.getConfig().getBoolean("allow-colored-names", false);

        // These are the same name rules as createTeam, but the team-count cap is not applied.
        String stripped = newName.replaceAll("&[0-9a-fA-FkKlLmMnNoOrR]", "");
        if (stripped.length() < minLen) return RenameResult.NAME_TOO_SHORT;
        if (stripped.length() > maxLen) return RenameResult.NAME_TOO_LONG;
        if (!allowColored && newName.contains("&")) return RenameResult.NAME_INVALID_CHARS;
        if (!newName.matches("[a-zA-Z0-9_&]+")) return RenameResult.NAME_INVALID_CHARS;

        String newId = newName.toLowerCase();
        // Renaming to a case variant of the current name, such as 'red' to 'Red', skips the taken
        // check.
        if (!newId.equals(oldId.toLowerCase()) && teams.containsKey(newId))
            return RenameResult.NAME_TAKEN;

        // The old key is removed before setName, and the team is re-put under its new getId, so it
        // moves to the end of insertion order.
        teams.remove(oldId.toLowerCase());
        team.setName(newName);
        teams.put(team.getId(), team);
        // Every member's index entry is repointed to the new id.
        for (UUID uuid : team.getMembers().keySet()) {
            playerTeams.put(uuid, team.getId());
        }
        // Pending invites move to the new id with their expiry.
        for (Map<String, Long> invites : pendingInvites.values()) {
            // Each inner map is rewritten in place, so the invite keeps its original expiry.
            Long expiry = invites.remove(oldId.toLowerCase());
            if (expiry != null) invites.put(team.getId(), expiry);
        }

        plugin.getDataManager().saveTeams();
        return RenameResult.SUCCESS;
    }

    // ──────────────────────────────────────────────────
    //  Lookups
    // ──────────────────────────────────────────────────

    public Team getTeam(String id) { return teams.get(id.toLowerCase()); }

    /**
     * Resolves through the reverse index and returns null when the player has no team.
     */
    public Team getPlayerTeam(UUID player) {
        String id = playerTeams.get(player);
        return id != null ? teams.get(id) : null;
    }

    public boolean isInTeam(UUID player) { return playerTeams.containsKey(player); }

    /**
     * Read-only view over the live map, so later changes show through it.
     */
    public Map<String, Team> getTeams() { return Collections.unmodifiableMap(teams); }

    /**
     * Returns the player's stored map itself, not a copy, so callers see later changes; a player
     * with no invites gets the shared immutable empty map.
     */
    public Map<String, Long> getPendingInvites(UUID player) {
        Map<String, Long> invites = pendingInvites.get(player);
        if (invites == null) return Collections.emptyMap();
        // Expired entries are purged here first, so the returned map holds only unexpired invites
        // at the time of the call.
        invites.entrySet().removeIf(e -> e.getValue() < System.currentTimeMillis());
        return invites;
    }
}
