/*
 * Handles every /team subcommand and its tab completion, turning chat arguments into calls on the
 * plugin's TeamManager and its result enums into coloured replies. onCommand routes "admin" and
 * "reload" for any sender, then requires a Player and hands each subcommand to a handler. Each
 * handler checks arguments, looks up the caller's team, asks the manager or the Team to act, and
 * maps the outcome to a message. Home and warp handlers change the Team directly and save through
 * the DataManager. Config values such as the prefix, limits and feature toggles are read on each
 * call, so a reload takes effect without recreating this object.
 */
package me.torvera.simpleteams.commands;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import me.torvera.simpleteams.SimpleTeams;
import me.torvera.simpleteams.managers.TeamManager;
import me.torvera.simpleteams.models.Team;
import me.torvera.simpleteams.models.TeamRank;
import me.torvera.simpleteams.utils.MessageUtil;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.RemoteConsoleCommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

/**
 * One instance serves as both executor and tab completer, so the subcommand names handled in
 * onCommand and offered in onTabComplete have to be kept in step by hand.
 */
public class TeamCommand implements CommandExecutor, TabCompleter {

    /**
     * Sole link to shared state: config, TeamManager, DataManager and logger are all fetched
     * through it on demand rather than cached here.
     */
    private final SimpleTeams plugin;

    public TeamCommand(SimpleTeams plugin) {
        this.plugin = plugin;
    }

    /**
     * Read on every message so a reloaded prefix applies at once; the default applies only when
     * the key is absent from the config.
     */
    private String pre() {
        return plugin.getConfig().getString("prefix", "&8[&bSimpleTeams&8] &r");
    }

    /**
     * Prefixed output for single-line replies; headers, rows and help lines call MessageUtil.send
     * directly so multi-line blocks don't repeat the prefix on each row.
     */
    private void msg(CommandSender sender, String text) {
        MessageUtil.send(sender, pre() + text);
    }

    // ─── Entry point ──────────────────────────────────────────────────────────

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // A bare "/team" shows the full help to players, but console senders only get a usage line
        // because sendHelp accepts a Player.
        if (args.length == 0) {
            if (sender instanceof Player p) sendHelp(p);
            else msg(sender, "&cUsage: /team <subcommand>");
            return true;
        }

        // "admin" and "reload" are matched before the player check because console and remote
        // console may use them; their own permission checks happen inside the handlers.
        switch (args[0].toLowerCase()) {
            case "admin" -> { handleAdmin(sender, args); return true; }
            case "reload" -> { handleReload(sender); return true; }
        }

        // From here on every subcommand needs a Player; the pattern variable stays in scope for
        // the rest of the method because the negated branch returns.
        if (!(sender instanceof Player player)) {
            msg(sender, "&cOnly players can use that command.");
            return true;
        }

        // The first word is lowercased, so "/team CREATE" works; "chat" and "tc" are aliases, and
        // "list" passes page index 1 where the admin form passes 2.
        switch (args[0].toLowerCase()) {
            case "create" -> handleCreate(player, args);
            case "disband" -> handleDisband(player);
            case "invite" -> handleInvite(player, args);
            case "accept" -> handleAccept(player, args);
            case "deny" -> handleDeny(player, args);
            case "kick" -> handleKick(player, args);
            case "leave" -> handleLeave(player);
            case "promote" -> handlePromote(player, args);
            case "demote" -> handleDemote(player, args);
            case "transfer" -> handleTransfer(player, args);
            case "chat", "tc" -> handleChat(player, args);
            case "info" -> handleInfo(player, args);
            case "list" -> handleList(sender, args, 1);
            case "sethome" -> handleSetHome(player);
            case "home" -> handleHome(player);
            case "delhome" -> handleDelHome(player);
            case "setwarp" -> handleSetWarp(player, args);
            case "warp" -> handleWarp(player, args);
            case "delwarp" -> handleDelWarp(player, args);
            case "warps" -> handleWarps(player);
            case "rename" -> handleRename(player, args);
            case "help" -> sendHelp(player);
            default -> msg(player, "&cUnknown subcommand. Use &b/team help &cfor a list.");
        }
        // Always true, so Bukkit never prints the plugin.yml usage text; every error path has
        // already sent its own message.
        return true;
    }

    // ─── Team lifecycle ───────────────────────────────────────────────────────

    private void handleCreate(Player player, String[] args) {
        // Name validation, uniqueness and the one-team-per-player rule all live in createTeam;
        // this method only reports its result.
        if (args.length < 2) { msg(player, "&cUsage: /team create <name>"); return; }
        TeamManager.CreateResult res = plugin.getTeamManager().createTeam(args[1], player.getUniqueId());
        // These limits are read only to fill in the error text; the switch has no default, so a
        // result that isn't listed produces no reply.
        int minLen = plugin.getConfig().getInt("min-name-length", 3);
        int maxLen = plugin.getConfig().getInt("max-name-length", 16);
        switch (res) {
            case SUCCESS -> msg(player, "&aTeam &b" + args[1] + " &acreated!");
            case NAME_TOO_SHORT -> msg(player, "&cName too short (min " + minLen + " chars).");
            case NAME_TOO_LONG -> msg(player, "&cName too long (max " + maxLen + " chars).");
            case NAME_INVALID_CHARS -> msg(player, "&cName may only contain letters, numbers and underscores.");
            case NAME_TAKEN -> msg(player, "&cA team named &b" + args[1] + " &calready exists.");
            case ALREADY_IN_TEAM -> msg(player, "&cYou are already in a team. Leave or disband it first.");
            case MAX_TEAMS_REACHED -> msg(player, "&cThe maximum number of teams has been reached.");
        }
    }

    /**
     * Only the owner can disband; officers and members get a refusal before anything changes.
     */
    private void handleDisband(Player player) {
        Team team = plugin.getTeamManager().getPlayerTeam(player.getUniqueId());
        if (team == null) { msg(player, "&cYou are not in a team."); return; }
        if (team.getRank(player.getUniqueId()) != TeamRank.OWNER) {
            msg(player, "&cOnly the team owner can disband."); return;
        }
        // The name is kept before disbandTeam runs so both the member notice and the owner's
        // confirmation can still show it.
        String name = team.getName();
        // Members are told before the team is removed, using this Team's roster; the owner is
        // excluded and gets a separate confirmation instead.
        notifyMembers(team, player.getUniqueId(), "&cTeam &b" + name + " &chas been disbanded.");
        plugin.getTeamManager().disbandTeam(team.getId());
        msg(player, "&aYou disbanded team &b" + name + "&a.");
    }

    private void handleInvite(Player player, String[] args) {
        if (args.length < 2) { msg(player, "&cUsage: /team invite <player>"); return; }
        Team team = plugin.getTeamManager().getPlayerTeam(player.getUniqueId());
        if (team == null) { msg(player, "&cYou are not in a team."); return; }
        // Only online players can be invited; an unknown or offline name yields null and stops
        // here.
        Player target = Bukkit.getPlayer(args[1]);
        if (target == null) { msg(player, "&b" + args[1] + " &cis not online."); return; }
        // Self-invites are rejected here, before the manager is asked.
        if (target.equals(player)) { msg(player, "&cYou cannot invite yourself."); return; }

        // Rank checks, capacity and whether the target is already in a team are decided by
        // invitePlayer.
        TeamManager.InviteResult res = plugin.getTeamManager().invitePlayer(
                player.getUniqueId(), target.getUniqueId(), team.getId());
        switch (res) {
            case SUCCESS -> {
                // The timeout is read only to tell the target how long the invite lasts.
                int timeout = plugin.getConfig().getInt("invite-timeout", 60);
                msg(player, "&aInvited &b" + target.getName() + " &ato &b" + team.getName() + "&a.");
                msg(target, "&b" + player.getName() + " &ainvited you to join team &b" + team.getName() + "&a!");
                msg(target, "&aType &b/team accept " + team.getName() + " &aor &b/team deny " + team.getName()
                        + "&a. (Expires in " + timeout + "s)");
            }
            case NO_PERMISSION -> msg(player, "&cOfficers and above can invite players.");
            case ALREADY_IN_TEAM -> msg(player, "&b" + target.getName() + " &cis already in a team.");
            case TARGET_IN_OTHER_TEAM -> msg(player, "&b" + target.getName() + " &cis already in a different team.");
            case TEAM_FULL -> msg(player, "&cYour team is full.");
            // Any other result the manager returns falls back to a generic failure message.
            default -> msg(player, "&cCould not invite player.");
        }
    }

    private void handleAccept(Player player, String[] args) {
        // Pending invites are keyed by team id; only the keys are used in this handler.
        Map<String, Long> invites = plugin.getTeamManager().getPendingInvites(player.getUniqueId());
        if (invites.isEmpty()) { msg(player, "&cYou have no pending invites."); return; }
        // Picks the team from the typed argument, or from the only invite when there is exactly
        // one; otherwise it lists the choices and returns null, and the handler stops.
        String teamId = resolveInviteTeamId(player, args, 1, invites, "accept");
        if (teamId == null) return;

        TeamManager.JoinResult res = plugin.getTeamManager().acceptInvite(player.getUniqueId(), teamId);
        // The team is fetched after acceptInvite and may be gone, so every message falls back to
        // the raw id when the lookup returns null.
        Team team = plugin.getTeamManager().getTeam(teamId);
        String teamName = team != null ? team.getName() : teamId;
        switch (res) {
            case SUCCESS -> {
                msg(player, "&aYou joined team &b" + teamName + "&a!");
                // The joiner already got a personal message, so they are left out of the broadcast
                // to the rest of the team.
                if (team != null) notifyMembers(team, player.getUniqueId(),
                        "&b" + player.getName() + " &ajoined the team!");
            }
            case NO_INVITE -> msg(player, "&cNo invite found from &b" + teamName + "&c.");
            case INVITE_EXPIRED -> msg(player, "&cThat invite has expired.");
            case ALREADY_IN_TEAM -> msg(player, "&cYou are already in a team.");
            case TEAM_FULL -> msg(player, "&cThat team is now full.");
            case TEAM_NOT_FOUND -> msg(player, "&cThat team no longer exists.");
            // Any unlisted result is ignored without a reply.
            default -> {}
        }
    }

    private void handleDeny(Player player, String[] args) {
        Map<String, Long> invites = plugin.getTeamManager().getPendingInvites(player.getUniqueId());
        if (invites.isEmpty()) { msg(player, "&cYou have no pending invites."); return; }
        String teamId = resolveInviteTeamId(player, args, 1, invites, "deny");
        if (teamId == null) return;

        // denyInvite only reports whether an invite was found and removed, so this handler has
        // just two outcomes.
        boolean denied = plugin.getTeamManager().denyInvite(player.getUniqueId(), teamId);
        // Looked up only for a readable name in the confirmation, falling back to the id when the
        // team no longer exists.
        Team team = plugin.getTeamManager().getTeam(teamId);
        if (denied) {
            msg(player, "&aDenied invite from &b" + (team != null ? team.getName() : teamId) + "&a.");
        } else {
            msg(player, "&cNo invite found from that team.");
        }
    }

    private void handleKick(Player player, String[] args) {
        if (args.length < 2) { msg(player, "&cUsage: /team kick <player>"); return; }
        Team team = plugin.getTeamManager().getPlayerTeam(player.getUniqueId());
        if (team == null) { msg(player, "&cYou are not in a team."); return; }

        // The name is matched only against the caller's own roster, online names first, then
        // cached offline names, so offline members can still be kicked.
        UUID targetUUID = findMemberByName(team, args[1]);
        if (targetUUID == null) { msg(player, "&b" + args[1] + " &cis not in your team."); return; }
        // Kicking yourself is rejected here rather than left to the manager's rank check.
        if (targetUUID.equals(player.getUniqueId())) { msg(player, "&cYou cannot kick yourself."); return; }

        // Uses the stored spelling of the player's name where one is known, otherwise what the
        // caller typed.
        String targetName = resolvePlayerName(targetUUID, args[1]);
        TeamManager.KickResult res = plugin.getTeamManager().kickPlayer(player.getUniqueId(), targetUUID, team.getId());
        switch (res) {
            case SUCCESS -> {
                // A null exclude means no member is skipped; the kicked player, if online, is
                // messaged separately below.
                notifyMembers(team, null, "&b" + targetName + " &cwas kicked from the team.");
                Player t = Bukkit.getPlayer(targetUUID);
                if (t != null) msg(t, "&cYou were kicked from team &b" + team.getName() + "&c.");
                msg(player, "&aKicked &b" + targetName + "&a.");
            }
            case NO_PERMISSION -> msg(player, "&cOfficers and above can kick players.");
            case TARGET_NOT_IN_TEAM -> msg(player, "&b" + targetName + " &cis not in your team.");
            case CANNOT_KICK_EQUAL_OR_HIGHER -> msg(player, "&cYou cannot kick someone of equal or higher rank.");
            default -> msg(player, "&cCould not kick player.");
        }
    }

    private void handleLeave(Player player) {
        Team team = plugin.getTeamManager().getPlayerTeam(player.getUniqueId());
        if (team == null) { msg(player, "&cYou are not in a team."); return; }
        // The Team object was fetched before leaving, so its name is still available for the
        // messages that follow.
        TeamManager.LeaveResult res = plugin.getTeamManager().leaveTeam(player.getUniqueId());
        switch (res) {
            case SUCCESS -> {
                msg(player, "&aYou left team &b" + team.getName() + "&a.");
                // Remaining members are told after a successful leave; the leaver is skipped
                // because they got their own message.
                notifyMembers(team, player.getUniqueId(), "&b" + player.getName() + " &cleft the team.");
            }
            // Owners cannot simply leave; they must transfer ownership or disband first.
            case IS_OWNER -> msg(player, "&cYou own this team. Transfer ownership or disband it first.");
            default -> msg(player, "&cCould not leave team.");
        }
    }

    private void handlePromote(Player player, String[] args) {
        if (args.length < 2) { msg(player, "&cUsage: /team promote <player>"); return; }
        Team team = plugin.getTeamManager().getPlayerTeam(player.getUniqueId());
        if (team == null) { msg(player, "&cYou are not in a team."); return; }
        UUID targetUUID = findMemberByName(team, args[1]);
        if (targetUUID == null) { msg(player, "&b" + args[1] + " &cis not in your team."); return; }
        // Self-promotion is blocked here; the owner-only rule is enforced by promotePlayer and
        // reported as NO_PERMISSION.
        if (targetUUID.equals(player.getUniqueId())) { msg(player, "&cYou cannot promote yourself."); return; }

        String targetName = resolvePlayerName(targetUUID, args[1]);
        TeamManager.PromoteResult res = plugin.getTeamManager().promotePlayer(
                player.getUniqueId(), targetUUID, team.getId());
        switch (res) {
            case SUCCESS -> {
                // The rank is read back from the team after success, so the message shows whatever
                // rank promotePlayer assigned.
                TeamRank newRank = team.getRank(targetUUID);
                msg(player, "&aPromoted &b" + targetName + " &ato &r" + newRank.getDisplay() + "&a.");
                Player t = Bukkit.getPlayer(targetUUID);
                if (t != null) msg(t, "&aYou were promoted to &r" + newRank.getDisplay()
                        + "&a in &b" + team.getName() + "&a.");
            }
            case NO_PERMISSION -> msg(player, "&cOnly the team owner can promote.");
            // ALREADY_MAX_RANK reports that the manager found no higher rank to grant.
            case ALREADY_MAX_RANK -> msg(player, "&b" + targetName + " &cis already at the highest promotable rank.");
            default -> msg(player, "&cCould not promote player.");
        }
    }

    private void handleDemote(Player player, String[] args) {
        if (args.length < 2) { msg(player, "&cUsage: /team demote <player>"); return; }
        Team team = plugin.getTeamManager().getPlayerTeam(player.getUniqueId());
        if (team == null) { msg(player, "&cYou are not in a team."); return; }
        UUID targetUUID = findMemberByName(team, args[1]);
        if (targetUUID == null) { msg(player, "&b" + args[1] + " &cis not in your team."); return; }
        // Self-demotion is blocked here; the owner-only rule comes back from demotePlayer as
        // NO_PERMISSION.
        if (targetUUID.equals(player.getUniqueId())) { msg(player, "&cYou cannot demote yourself."); return; }

        String targetName = resolvePlayerName(targetUUID, args[1]);
        TeamManager.DemoteResult res = plugin.getTeamManager().demotePlayer(
                player.getUniqueId(), targetUUID, team.getId());
        switch (res) {
            case SUCCESS -> {
                // As with promotion, the new rank is read from the team after demotePlayer has
                // changed it.
                TeamRank newRank = team.getRank(targetUUID);
                msg(player, "&aDemoted &b" + targetName + " &ato &r" + newRank.getDisplay() + "&a.");
                Player t = Bukkit.getPlayer(targetUUID);
                if (t != null) msg(t, "&cYou were demoted to &r" + newRank.getDisplay()
                        + "&c in &b" + team.getName() + "&c.");
            }
            case NO_PERMISSION -> msg(player, "&cOnly the team owner can demote.");
            case ALREADY_MIN_RANK -> msg(player, "&b" + targetName + " &cis already at the lowest rank.");
            // CANNOT_DEMOTE is shown as an attempt on the owner.
            case CANNOT_DEMOTE -> msg(player, "&cYou cannot demote the team owner.");
            default -> msg(player, "&cCould not demote player.");
        }
    }

    private void handleTransfer(Player player, String[] args) {
        if (args.length < 2) { msg(player, "&cUsage: /team transfer <player>"); return; }
        Team team = plugin.getTeamManager().getPlayerTeam(player.getUniqueId());
        if (team == null) { msg(player, "&cYou are not in a team."); return; }
        UUID targetUUID = findMemberByName(team, args[1]);
        if (targetUUID == null) { msg(player, "&b" + args[1] + " &cis not in your team."); return; }
        // Naming yourself is answered as "already own", even for a non-owner; the real owner check
        // is NOT_OWNER from transferOwnership.
        if (targetUUID.equals(player.getUniqueId())) { msg(player, "&cYou already own the team."); return; }

        String targetName = resolvePlayerName(targetUUID, args[1]);
        TeamManager.TransferResult res = plugin.getTeamManager().transferOwnership(
                player.getUniqueId(), targetUUID, team.getId());
        switch (res) {
            case SUCCESS -> {
                msg(player, "&aTransferred team ownership to &b" + targetName + "&a.");
                Player t = Bukkit.getPlayer(targetUUID);
                // Only the new owner is told directly; the rest of the team gets no broadcast.
                if (t != null) msg(t, "&b" + player.getName() + " &atransferred team ownership to you!");
            }
            case NOT_OWNER -> msg(player, "&cOnly the team owner can transfer ownership.");
            case TARGET_NOT_IN_TEAM -> msg(player, "&b" + targetName + " &cis not in your team.");
            default -> msg(player, "&cCould not transfer ownership.");
        }
    }

    // ─── Chat ─────────────────────────────────────────────────────────────────

    private void handleChat(Player player, String[] args) {
        Team team = plugin.getTeamManager().getPlayerTeam(player.getUniqueId());
        if (team == null) { msg(player, "&cYou are not in a team."); return; }
        // A bare "/team chat" toggles the player's team-chat mode, while any further words send a
        // single message without changing the mode.
        if (args.length == 1) {
            // toggleChat returns the new state, which decides whether the reply says enabled or
            // disabled.
            boolean on = team.toggleChat(player.getUniqueId());
            msg(player, "&aTeam chat " + (on ? "&benabled" : "&cdisabled") + "&a.");
            return;
        }
        // Joins the rest of the arguments, so "/team tc meet at base" sends "meet at base".
        String message = joinArgs(args, 1);
        dispatchTeamChat(team, player, message);
    }

    // ─── Info & List ──────────────────────────────────────────────────────────

    private void handleInfo(Player player, String[] args) {
        Team team;
        // With a name, any team can be inspected; without one, the caller's own team is shown.
        if (args.length >= 2) {
            team = plugin.getTeamManager().getTeam(args[1]);
            if (team == null) { msg(player, "&cTeam &b" + args[1] + " &cnot found."); return; }
        } else {
            team = plugin.getTeamManager().getPlayerTeam(player.getUniqueId());
            if (team == null) { msg(player, "&cYou are not in a team. Use &b/team info <name>&c."); return; }
        }
        sendTeamInfo(player, team);
    }

    /**
     * pageArgIdx is where the page number sits: 1 for "/team list" and 2 for "/team admin list".
     */
    private void handleList(CommandSender sender, String[] args, int pageArgIdx) {
        Map<String, Team> teamsMap = plugin.getTeamManager().getTeams();
        if (teamsMap.isEmpty()) { msg(sender, "&cThere are no teams on this server."); return; }

        // Copied into a list for index access; the order is whatever the manager's map yields.
        List<Team> list = new ArrayList<>(teamsMap.values());
        int perPage = 10;
        // With 23 teams, 23/10 = 2.3 rounds up to 3 pages; the max with 1 keeps the page count at
        // least 1.
        int totalPages = Math.max(1, (int) Math.ceil((double) list.size() / perPage));
        int page = 1;
        if (args.length > pageArgIdx) {
            // A page that isn't a number is ignored and page 1 is shown.
            try { page = Integer.parseInt(args[pageArgIdx]); } catch (NumberFormatException ignored) {}
        }
        // Clamps the page into range: 0 or -5 becomes 1, and 9 becomes 3 when there are 3 pages.
        page = Math.max(1, Math.min(page, totalPages));

        MessageUtil.send(sender, "&8&m--------------------");
        MessageUtil.send(sender, "&b&lTeams &8— &7Page " + page + "/" + totalPages
                + " &8(&f" + list.size() + " total&8)");
        // Page 3 of 23 teams starts at index 20 and the bound min(30, 23) stops at 23, so 3 teams
        // are listed.
        int start = (page - 1) * perPage;
        for (int i = start; i < Math.min(start + perPage, list.size()); i++) {
            Team t = list.get(i);
            MessageUtil.send(sender, "  &b" + t.getName()
                    + " &8(&f" + t.getMemberCount() + " members&8)");
        }
        MessageUtil.send(sender, "&8&m--------------------");
    }

    // ─── Home ─────────────────────────────────────────────────────────────────

    private void handleSetHome(Player player) {
        // The feature toggle is read on each call, so a config reload can switch homes on or off.
        if (!plugin.getConfig().getBoolean("allow-team-home", true)) {
            msg(player, "&cTeam homes are disabled on this server.");
            return;
        }
        Team team = plugin.getTeamManager().getPlayerTeam(player.getUniqueId());
        if (team == null) { msg(player, "&cYou are not in a team."); return; }
        // Setting the home needs officer rank or above; ordinary members are refused.
        if (!team.getRank(player.getUniqueId()).isAtLeast(TeamRank.OFFICER)) {
            msg(player, "&cOfficers and above can set the team home."); return;
        }
        // The home is the player's current location, and it is saved straight away so it survives
        // a restart.
        team.setHome(player.getLocation());
        plugin.getDataManager().saveTeams();
        msg(player, "&aTeam home set!");
    }

    /**
     * The toggle is checked before the team lookup, so disabled homes give the same reply to
     * everyone.
     */
    private void handleHome(Player player) {
        if (!plugin.getConfig().getBoolean("allow-team-home", true)) {
            msg(player, "&cTeam homes are disabled on this server.");
            return;
        }
        Team team = plugin.getTeamManager().getPlayerTeam(player.getUniqueId());
        if (team == null) { msg(player, "&cYou are not in a team."); return; }
        // Only teams with a stored home can teleport; everyone else is told none is set.
        if (!team.hasHome()) { msg(player, "&cYour team has no home set."); return; }
        player.teleport(team.getHome());
        msg(player, "&aTeleported to team home.");
    }

    private void handleDelHome(Player player) {
        Team team = plugin.getTeamManager().getPlayerTeam(player.getUniqueId());
        if (team == null) { msg(player, "&cYou are not in a team."); return; }
        // The home check comes before the rank check, so a team without a home gets that message
        // whatever the caller's rank.
        if (!team.hasHome()) { msg(player, "&cYour team has no home set."); return; }
        if (!team.getRank(player.getUniqueId()).isAtLeast(TeamRank.OFFICER)) {
            msg(player, "&cOfficers and above can remove the team home."); return;
        }
        // Setting null clears the home, and hasHome then reports false.
        team.setHome(null);
        plugin.getDataManager().saveTeams();
        msg(player, "&aTeam home removed.");
    }

    // ─── Warps ────────────────────────────────────────────────────────────────

    private void handleSetWarp(Player player, String[] args) {
        // The warp toggle is checked first, before arguments or team membership.
        if (!plugin.getConfig().getBoolean("allow-team-warps", true)) {
            msg(player, "&cTeam warps are disabled on this server.");
            return;
        }
        if (args.length < 2) { msg(player, "&cUsage: /team setwarp <name>"); return; }
        Team team = plugin.getTeamManager().getPlayerTeam(player.getUniqueId());
        if (team == null) { msg(player, "&cYou are not in a team."); return; }
        if (!team.getRank(player.getUniqueId()).isAtLeast(TeamRank.OFFICER)) {
            msg(player, "&cOfficers and above can manage warps."); return;
        }

        // Warp names are lowercased before they are checked and stored, so "Base" and "base" refer
        // to the same warp.
        String warpName = args[1].toLowerCase();
        if (!warpName.matches("[a-zA-Z0-9_]+")) {
            msg(player, "&cWarp names may only contain letters, numbers and underscores.");
            return;
        }
        // A limit of 0 or below disables the cap, because of the maxWarps > 0 guard.
        int maxWarps = plugin.getConfig().getInt("max-team-warps", 5);
        // Only new names count toward the limit: at a limit of 5 with 5 warps, resetting an
        // existing "base" is allowed but adding "mine" is refused.
        if (!team.hasWarp(warpName) && maxWarps > 0 && team.getWarps().size() >= maxWarps) {
            msg(player, "&cYour team has reached the warp limit (&b" + maxWarps + "&c).");
            return;
        }
        // Overwrites any warp of the same name with the player's current location, then saves.
        team.setWarp(warpName, player.getLocation());
        plugin.getDataManager().saveTeams();
        msg(player, "&aWarp &b" + warpName + " &aset!");
    }

    private void handleWarp(Player player, String[] args) {
        if (!plugin.getConfig().getBoolean("allow-team-warps", true)) {
            msg(player, "&cTeam warps are disabled on this server.");
            return;
        }
        if (args.length < 2) { msg(player, "&cUsage: /team warp <name>"); return; }
        Team team = plugin.getTeamManager().getPlayerTeam(player.getUniqueId());
        if (team == null) { msg(player, "&cYou are not in a team."); return; }
        // The typed name is passed to the team unchanged; only the confirmation text lowercases
        // it.
        Location loc = team.getWarp(args[1]);
        if (loc == null) { msg(player, "&cWarp &b" + args[1] + " &cdoes not exist."); return; }
        player.teleport(loc);
        // The reply uses the lowercased name, matching how warps are stored.
        msg(player, "&aTeleported to warp &b" + args[1].toLowerCase() + "&a.");
    }

    private void handleDelWarp(Player player, String[] args) {
        if (args.length < 2) { msg(player, "&cUsage: /team delwarp <name>"); return; }
        Team team = plugin.getTeamManager().getPlayerTeam(player.getUniqueId());
        if (team == null) { msg(player, "&cYou are not in a team."); return; }
        // Deleting needs officer rank, checked before the warp lookup, so lower ranks can't probe
        // which warp names exist.
        if (!team.getRank(player.getUniqueId()).isAtLeast(TeamRank.OFFICER)) {
            msg(player, "&cOfficers and above can manage warps."); return;
        }
        if (!team.hasWarp(args[1])) { msg(player, "&cWarp &b" + args[1] + " &cdoes not exist."); return; }
        // The typed name is passed to hasWarp and removeWarp as it stands, then the change is
        // saved at once.
        team.removeWarp(args[1]);
        plugin.getDataManager().saveTeams();
        msg(player, "&aWarp &b" + args[1].toLowerCase() + " &aremoved.");
    }

    private void handleWarps(Player player) {
        Team team = plugin.getTeamManager().getPlayerTeam(player.getUniqueId());
        if (team == null) { msg(player, "&cYou are not in a team."); return; }
        // An empty warp map gets a single message instead of an empty framed list.
        if (team.getWarps().isEmpty()) { msg(player, "&cYour team has no warps."); return; }
        MessageUtil.send(player, "&8&m--------------------");
        MessageUtil.send(player, "&b&lTeam Warps");
        // Rows follow the team's own map order, one line per warp with its formatted location.
        for (Map.Entry<String, Location> e : team.getWarps().entrySet()) {
            MessageUtil.send(player, "  &b" + e.getKey() + " &8— &7" + fmtLoc(e.getValue()));
        }
        MessageUtil.send(player, "&8&m--------------------");
    }

    // ─── Rename (owner, self-service) ─────────────────────────────────────────

    private void handleRename(Player player, String[] args) {
        if (args.length < 2) { msg(player, "&cUsage: /team rename <newname>"); return; }
        Team team = plugin.getTeamManager().getPlayerTeam(player.getUniqueId());
        if (team == null) { msg(player, "&cYou are not in a team."); return; }
        // Only the owner may rename their own team; admins use the admin rename path instead.
        if (team.getRank(player.getUniqueId()) != TeamRank.OWNER) {
            msg(player, "&cOnly the team owner can rename."); return;
        }
        // The current name is kept because the confirmation shows both the old and the new name.
        String oldName = team.getName();
        applyRenameResult(player, plugin.getTeamManager().renameTeam(team.getId(), args[1]), oldName, args[1]);
    }

    // ─── Admin ────────────────────────────────────────────────────────────────

    private void handleAdmin(CommandSender sender, String[] args) {
        // Checked before anything else, so non-operators can't even see the admin help.
        if (!canUseTeamAdmin(sender)) {
            msg(sender, "&cOnly server operators can use admin commands.");
            return;
        }
        // With no admin subcommand, only the short admin help is shown.
        if (args.length < 2) { sendAdminHelp(sender); return; }

        switch (args[1].toLowerCase()) {
            case "rename" -> {
                if (args.length < 4) { msg(sender, "&cUsage: /team admin rename <team> <newname>"); return; }
                Team team = plugin.getTeamManager().getTeam(args[2]);
                if (team == null) { msg(sender, "&cTeam &b" + args[2] + " &cnot found."); return; }
                String oldName = team.getName();
                // The team was found by the name the admin typed and is renamed by its id.
                TeamManager.RenameResult res = plugin.getTeamManager().renameTeam(team.getId(), args[3]);
                if (res == TeamManager.RenameResult.SUCCESS) {
                    // After a successful rename the team is looked up again by the lowercased new
                    // name, and its members are told; on failure nobody is notified.
                    Team renamed = plugin.getTeamManager().getTeam(args[3].toLowerCase());
                    if (renamed != null) {
                        notifyMembers(renamed, null, "&aYour team was renamed to &b" + args[3] + " &aby an admin.");
                    }
                }
                // The admin always gets the outcome, whether it succeeded or failed.
                applyRenameResult(sender, res, oldName, args[3]);
            }
            case "delete" -> {
                if (args.length < 3) { msg(sender, "&cUsage: /team admin delete <team>"); return; }
                Team team = plugin.getTeamManager().getTeam(args[2]);
                if (team == null) { msg(sender, "&cTeam &b" + args[2] + " &cnot found."); return; }
                String name = team.getName();
                // Every member is notified, none excluded, before the team is disbanded.
                notifyMembers(team, null, "&cYour team &b" + name + " &cwas deleted by an admin.");
                plugin.getTeamManager().disbandTeam(team.getId());
                msg(sender, "&aTeam &b" + name + " &adeleted.");
            }
            case "info" -> {
                if (args.length < 3) { msg(sender, "&cUsage: /team admin info <team>"); return; }
                Team team = plugin.getTeamManager().getTeam(args[2]);
                if (team == null) { msg(sender, "&cTeam &b" + args[2] + " &cnot found."); return; }
                sendTeamInfo(sender, team);
            }
            case "kick" -> {
                if (args.length < 3) { msg(sender, "&cUsage: /team admin kick <player>"); return; }
                // Admin kicks resolve only online players, so an offline member can't be removed
                // this way.
                Player target = Bukkit.getPlayer(args[2]);
                if (target == null) { msg(sender, "&b" + args[2] + " &cis not online."); return; }
                Team team = plugin.getTeamManager().getPlayerTeam(target.getUniqueId());
                if (team == null) { msg(sender, "&b" + args[2] + " &cis not in a team."); return; }
                // Owners are refused; the message points the admin to deleting the team instead.
                if (team.getRank(target.getUniqueId()) == TeamRank.OWNER) {
                    msg(sender, "&cCannot force-kick the owner. Delete the team or use &b/team admin rename&c first.");
                    return;
                }
                // The team name is kept before adminKickPlayer, which takes only the player's
                // UUID.
                String teamName = team.getName();
                plugin.getTeamManager().adminKickPlayer(target.getUniqueId());
                msg(sender, "&aKicked &b" + target.getName() + " &afrom &b" + teamName + "&a.");
                msg(target, "&cAn admin removed you from team &b" + teamName + "&c.");
            }
            // The admin form reads its page number from the third argument.
            case "list" -> handleList(sender, args, 2);
            default -> sendAdminHelp(sender);
        }
    }

    // ─── Reload ───────────────────────────────────────────────────────────────

    private void handleReload(CommandSender sender) {
        // Reload needs a permission node rather than operator status, unlike the admin
        // subcommands.
        if (!sender.hasPermission("simpleteams.reload")) {
            msg(sender, "&cYou do not have permission to reload.");
            return;
        }
        // Because every handler reads its config values on each call, the reloaded settings take
        // effect at once.
        plugin.reloadConfig();
        msg(sender, "&aConfiguration reloaded.");
    }

    // ─── Help ─────────────────────────────────────────────────────────────────

    private void sendHelp(Player player) {
        // Home and warp lines appear only when those features are enabled, so the help matches
        // what will actually work.
        boolean homes = plugin.getConfig().getBoolean("allow-team-home", true);
        boolean warps = plugin.getConfig().getBoolean("allow-team-warps", true);
        // The admin section is shown to the same senders who pass the admin gate.
        boolean isAdmin = canUseTeamAdmin(player);

        MessageUtil.send(player, "&8&m----------------------------------------");
        MessageUtil.send(player, "         &b&lSimpleTeams &7— &fCommand Help");
        MessageUtil.send(player, "&8&m----------------------------------------");

        helpLine(player, "/team create <name>",              "Create a new team");
        helpLine(player, "/team disband",                    "Disband your team");
        helpLine(player, "/team invite <player>",            "Invite a player");
        helpLine(player, "/team accept [team]",              "Accept an invite");
        helpLine(player, "/team deny [team]",                "Deny an invite");
        helpLine(player, "/team kick <player>",              "Kick a member");
        helpLine(player, "/team leave",                      "Leave your team");
        helpLine(player, "/team promote <player>",           "Promote to Officer");
        helpLine(player, "/team demote <player>",            "Demote to Member");
        helpLine(player, "/team transfer <player>",          "Transfer ownership");
        helpLine(player, "/team chat [message]",             "Toggle or send team chat");
        helpLine(player, "/team info [team]",                "View team info");
        helpLine(player, "/team list [page]",                "List all teams");
        helpLine(player, "/team rename <newname>",           "Rename your team");

        if (homes) {
            helpLine(player, "/team sethome",                "Set team home");
            helpLine(player, "/team home",                   "Teleport to home");
            helpLine(player, "/team delhome",                "Remove team home");
        }
        if (warps) {
            helpLine(player, "/team setwarp <name>",         "Set a team warp");
            helpLine(player, "/team warp <name>",            "Use a team warp");
            helpLine(player, "/team delwarp <name>",         "Remove a warp");
            helpLine(player, "/team warps",                  "List team warps");
        }
        if (isAdmin) {
            MessageUtil.send(player, "&8&m----------------------------------------");
            MessageUtil.send(player, "  &6Admin");
            helpLine(player, "/team admin rename <team> <name>", "Rename any team");
            helpLine(player, "/team admin delete <team>",        "Delete any team");
            helpLine(player, "/team admin kick <player>",        "Force-kick from team");
            helpLine(player, "/team admin info <team>",          "View any team info");
            helpLine(player, "/team admin list [page]",          "List all teams");
            helpLine(player, "/team reload",                     "Reload config");
        }

        MessageUtil.send(player, "&8&m----------------------------------------");
    }

    /**
     * Help rows are sent without the prefix, each as the command followed by its description.
     */
    private void helpLine(CommandSender sender, String cmd, String desc) {
        MessageUtil.send(sender, "  &b" + cmd + " &8— &7" + desc);
    }

    /**
     * A one-line list of admin subcommands, used both when none is given and when an unknown one
     * is typed.
     */
    private void sendAdminHelp(CommandSender sender) {
        msg(sender, "&bAdmin subcommands: rename, delete, kick, info, list");
    }

    // ─── Tab completion ───────────────────────────────────────────────────────

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        // For the first word, the fixed subcommand list is offered, with "admin" and "reload"
        // added only for senders who could use them.
        if (args.length == 1) {
            List<String> subs = new ArrayList<>(List.of(
                    "create", "disband", "invite", "accept", "deny", "kick",
                    "leave", "promote", "demote", "transfer", "chat", "tc",
                    "info", "list", "sethome", "home", "delhome",
                    "setwarp", "warp", "delwarp", "warps", "rename", "help"
            ));
            if (canUseTeamAdmin(sender)) subs.add("admin");
            if (sender.hasPermission("simpleteams.reload")) subs.add("reload");
            // Returns only the entries that start with what has been typed so far.
            return filter(subs, args[0]);
        }

        if (args.length == 2) {
            // For the second word, suggestions depend on which subcommand was typed.
            return switch (args[0].toLowerCase()) {
                case "invite" -> {
                    if (sender instanceof Player p) {
                        Team team = plugin.getTeamManager().getPlayerTeam(p.getUniqueId());
                        // Invite suggests every other online player not already on the sender's
                        // team; a sender with no team (team null) sees every other online player.
                        yield filter(Bukkit.getOnlinePlayers().stream()
                                .filter(pl -> !pl.equals(p) && (team == null || !team.isMember(pl.getUniqueId())))
                                .map(Player::getName)
                                .collect(Collectors.toList()), args[1]);
                    }
                    yield List.of();
                }
                case "kick", "promote", "demote", "transfer" -> {
                    if (sender instanceof Player p) {
                        Team team = plugin.getTeamManager().getPlayerTeam(p.getUniqueId());
                        // Roster names exclude the sender; members without any known name are
                        // shown as the first 8 characters of their UUID.
                        yield team == null
                                ? List.of()
                                : filter(team.getMembers().keySet().stream()
                                        .filter(u -> !u.equals(p.getUniqueId()))
                                        .map(u -> resolvePlayerName(u, u.toString().substring(0, 8)))
                                        .collect(Collectors.toList()), args[1]);
                    }
                    yield List.of();
                }
                // Accept and deny suggest the names of teams with pending invites, falling back to
                // the raw id when the team no longer exists.
                case "accept", "deny" -> sender instanceof Player p
                        ? filter(plugin.getTeamManager().getPendingInvites(p.getUniqueId()).keySet().stream()
                                .map(id -> {
                                    Team t = plugin.getTeamManager().getTeam(id);
                                    return t != null ? t.getName() : id;
                                }).collect(Collectors.toList()), args[1])
                        : List.of();
                // Info suggests every team name on the server.
                case "info" -> filter(plugin.getTeamManager().getTeams().values().stream()
                        .map(Team::getName).collect(Collectors.toList()), args[1]);
                case "warp", "delwarp" -> {
                    if (sender instanceof Player p) {
                        Team team = plugin.getTeamManager().getPlayerTeam(p.getUniqueId());
                        yield team == null ? List.of() : filter(new ArrayList<>(team.getWarps().keySet()), args[1]);
                    }
                    yield List.of();
                }
                // Admin sub-subcommands are offered only to senders who pass the admin gate.
                case "admin" -> canUseTeamAdmin(sender) ? filter(List.of("rename", "delete", "info", "kick", "list"), args[1]) : List.of();
                default -> List.of();
            };
        }

        // Third-word completion exists only for admin subcommands.
        if (args.length == 3 && args[0].equalsIgnoreCase("admin")) {
            return switch (args[1].toLowerCase()) {
                case "rename", "delete", "info" -> filter(
                        plugin.getTeamManager().getTeams().values().stream()
                                .map(Team::getName).collect(Collectors.toList()), args[2]);
                // Admin kick suggests only online players who are currently in a team.
                case "kick" -> filter(Bukkit.getOnlinePlayers().stream()
                        .filter(p -> plugin.getTeamManager().isInTeam(p.getUniqueId()))
                        .map(Player::getName).collect(Collectors.toList()), args[2]);
                default -> List.of();
            };
        }

        // Any longer input gets no suggestions.
        return List.of();
    }

    // ─── Helpers ──────────────────────────────────────────────────────────────

    private void notifyMembers(Team team, UUID exclude, String message) {
        // When exclude is null, uuid.equals(null) is false, so no member is skipped; offline
        // members are passed over silently.
        for (UUID uuid : team.getMembers().keySet()) {
            if (uuid.equals(exclude)) continue;
            Player p = Bukkit.getPlayer(uuid);
            if (p != null) msg(p, message);
        }
    }

    /**
     * Public, unlike the other helpers, so it can be called from outside this class; the sender is
     * among the recipients and sees their own message.
     */
    public void dispatchTeamChat(Team team, Player sender, String message) {
        // Missing placeholders in the format are simply left out of the line; the default shows
        // rank, player and message.
        String format = plugin.getConfig().getString("team-chat-format",
                "&8[&bTeam&8] &7[{rank}&7] &f{player}&8: &b{message}");
        // {message} is replaced last, so a player who types "{rank}" or "{player}" in their text
        // sees it literally rather than expanded.
        String formatted = format
                .replace("{rank}", team.getRank(sender.getUniqueId()).getDisplay())
                .replace("{player}", sender.getName())
                .replace("{message}", message);
        // Only online members receive the line; offline members are skipped.
        for (UUID uuid : team.getMembers().keySet()) {
            Player p = Bukkit.getPlayer(uuid);
            if (p != null) MessageUtil.send(p, formatted);
        }
        // Each message is also written to the server log, tagged with the team name and the raw
        // text.
        plugin.getLogger().info("[TeamChat][" + team.getName() + "] " + sender.getName() + ": " + message);
    }

    private void sendTeamInfo(CommandSender sender, Team team) {
        MessageUtil.send(sender, "&8&m--------------------");
        MessageUtil.send(sender, "&b&l" + team.getName());
        // An owner with no known name is shown as "Unknown".
        String ownerName = resolvePlayerName(team.getOwner(), "Unknown");
        MessageUtil.send(sender, "  &7Owner: &f" + ownerName);
        MessageUtil.send(sender, "  &7Members: &f" + team.getMemberCount());
        MessageUtil.send(sender, "  &7Home: &f" + (team.hasHome() ? "Set" : "Not set"));
        MessageUtil.send(sender, "  &7Warps: &f" + team.getWarps().size());
        MessageUtil.send(sender, "  &7Roster:");
        // Each roster row shows the name, a green dot when online or grey when offline, and the
        // rank's display text.
        for (Map.Entry<UUID, TeamRank> e : team.getMembers().entrySet()) {
            // A member with no known name falls back to the first 8 characters of the UUID string.
            String name = resolvePlayerName(e.getKey(), e.getKey().toString().substring(0, 8));
            boolean online = Bukkit.getPlayer(e.getKey()) != null;
            MessageUtil.send(sender, "    " + (online ? "&a●" : "&8●") + " &f" + name
                    + " &8[&r" + e.getValue().getDisplay() + "&8]");
        }
        MessageUtil.send(sender, "&8&m--------------------");
    }

    /**
     * Shared by the owner and admin rename paths so both report results in the same words.
     */
    private void applyRenameResult(CommandSender sender, TeamManager.RenameResult res,
                                    String oldName, String newName) {
        // Like the create handler, these limits are read only to fill in the error text.
        int minLen = plugin.getConfig().getInt("min-name-length", 3);
        int maxLen = plugin.getConfig().getInt("max-name-length", 16);
        switch (res) {
            case SUCCESS -> msg(sender, "&aRenamed &b" + oldName + " &ato &b" + newName + "&a.");
            case NAME_TOO_SHORT -> msg(sender, "&cName too short (min " + minLen + ").");
            case NAME_TOO_LONG -> msg(sender, "&cName too long (max " + maxLen + ").");
            case NAME_INVALID_CHARS -> msg(sender, "&cInvalid characters in name.");
            case NAME_TAKEN -> msg(sender, "&cA team named &b" + newName + " &calready exists.");
            default -> msg(sender, "&cCould not rename team.");
        }
    }

    /**
     * For each member the online name is checked before the cached offline name, both
     * case-insensitively; the first match in roster order wins, and null means no match.
     */
    private UUID findMemberByName(Team team, String name) {
        for (UUID uuid : team.getMembers().keySet()) {
            Player online = Bukkit.getPlayer(uuid);
            if (online != null && online.getName().equalsIgnoreCase(name)) return uuid;
            // getOfflinePlayer can return a player with a null name when the server has never seen
            // them, hence the null check.
            String offlineName = Bukkit.getOfflinePlayer(uuid).getName();
            if (offlineName != null && offlineName.equalsIgnoreCase(name)) return uuid;
        }
        return null;
    }

    /**
     * A null UUID returns the fallback directly, and so does an unknown offline name, so callers
     * always get some text back.
     */
    private String resolvePlayerName(UUID uuid, String fallback) {
        if (uuid == null) return fallback;
        Player online = Bukkit.getPlayer(uuid);
        if (online != null) return online.getName();
        String name = Bukkit.getOfflinePlayer(uuid).getName();
        return name != null ? name : fallback;
    }

    /**
     * An explicit argument always wins and is lowercased before it is used as the invite key,
     * without checking that such an invite exists; the manager's reply covers that case.
     */
    private String resolveInviteTeamId(Player player, String[] args, int idx,
                                        Map<String, Long> invites, String action) {
        if (args.length > idx) return args[idx].toLowerCase();
        // With a single pending invite there is no ambiguity, so its key is used.
        if (invites.size() == 1) return invites.keySet().iterator().next();
        // With several invites the player gets a list of team names and null is returned, so the
        // caller stops without acting.
        msg(player, "&cYou have multiple invites. Use &b/team " + action + " <team>&c:");
        invites.keySet().forEach(id -> {
            Team t = plugin.getTeamManager().getTeam(id);
            msg(player, "  &b" + (t != null ? t.getName() : id));
        });
        return null;
    }

    /**
     * Each coordinate is printed to one decimal place, so x 100.456 shows as "100.5", followed by
     * the world name in brackets.
     */
    private String fmtLoc(Location loc) {
        return String.format("%.1f, %.1f, %.1f (%s)",
                loc.getX(), loc.getY(), loc.getZ(), loc.getWorld().getName());
    }

    /**
     * Operators among players, plus the console and remote console, pass; any other sender type is
     * refused.
     */
    private boolean canUseTeamAdmin(CommandSender sender) {
        if (sender instanceof Player p) return p.isOp();
        if (sender instanceof ConsoleCommandSender) return true;
        if (sender instanceof RemoteConsoleCommandSender) return true;
        return false;
    }

    /**
     * Joins args[from] onward with single spaces, and returns "" when from is at or past the end.
     */
    private String joinArgs(String[] args, int from) {
        StringBuilder sb = new StringBuilder();
        for (int i = from; i < args.length; i++) {
            if (i > from) sb.append(' ');
            sb.append(args[i]);
        }
        return sb.toString();
    }

    /**
     * Case-insensitive prefix match; an empty prefix keeps every entry, which is what a fresh tab
     * press sends.
     */
    private List<String> filter(List<String> list, String prefix) {
        return list.stream()
                .filter(s -> s.toLowerCase().startsWith(prefix.toLowerCase()))
                .collect(Collectors.toList());
    }
}
