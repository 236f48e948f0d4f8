/*
 * Drives the player-facing commands of the plug-in end to end through the console server. Most
 * tests feed scripted lines as named players or as the console and check the printed output,
 * starting from the fixture in which Alice owns Red and Alice, Bob, Carol, Dave and the operator
 * Op are online. Each printed line starts with its receiver in brackets, so the assertions also
 * pin down who got each message. Some tests edit config.yml and reload, and two stop the server to
 * check what was saved.
 */
package me.torvera.simpleteams;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;

import org.junit.jupiter.api.Test;

/** One test a job, each through the console server as the README starts it. */
class JobsTest extends ServerTest {
    @Test
    void startWritesConfigAndStopSavesTeams() throws Exception {
        // The fixture has already enabled the plug-in, so config.yml must have been written during
        // enable.
        assertTrue(Files.exists(data("config.yml")));
        // Files.delete throws when the file is absent, so this also requires that creating Red
        // already wrote teams.yml. After the delete, the Red entry read below can only come from
        // the save done on disable.
        Files.delete(data("teams.yml"));
        has(stop(), "[SimpleTeams] SimpleTeams disabled.");
        has(Files.readString(data("teams.yml")), "name: Red");
    }

    @Test
    void create() {
        // Bob is outside Red, so he can create Blue and becomes its owner.
        has(run("Bob /team create Blue", "Bob /team info"), "[Bob] [SimpleTeams] Team Blue created!", "Owner: Bob");
    }

    @Test
    void disbandIsForTheOwnerAndTellsMembers() {
        run("Alice /team invite Bob", "Bob /team accept");
        has(run("Bob /team disband"), "[Bob] [SimpleTeams] Only the team owner can disband.");
        // has checks only that each part occurs somewhere in the output, not their order. Bob's
        // info runs after the disband and must show him without a team.
        String out = run("Alice /team disband", "Bob /team info");
        has(out, "[Bob] [SimpleTeams] Team Red has been disbanded.", "[Alice] [SimpleTeams] You disbanded team Red.",
                "[Bob] [SimpleTeams] You are not in a team.");
    }

    @Test
    void inviteAcceptAndDenyWithSeveralInvites() {
        run("Bob /team create Blue", "Alice /team invite Carol", "Bob /team invite Carol");
        // With two invites pending, a bare accept lists the inviting teams instead of joining
        // either one.
        has(run("Carol /team accept"), "You have multiple invites", "[Carol] [SimpleTeams]   Red", "  Blue");
        // Deny matches the team name in any case: blue finds Blue.
        has(run("Carol /team deny blue"), "[Carol] [SimpleTeams] Denied invite from Blue.");
        // Once only Red's invite is left, a bare accept joins Red and tells the owner.
        has(run("Carol /team accept"), "[Carol] [SimpleTeams] You joined team Red!", "[Alice] [SimpleTeams] Carol joined the team!");
    }

    @Test
    void kick() {
        run("Alice /team invite Bob", "Bob /team accept");
        // The kick target is matched case-insensitively: bob names Bob.
        has(run("Alice /team kick bob"), "[Bob] [SimpleTeams] You were kicked from team Red.", "[Alice] [SimpleTeams] Kicked Bob.");
        has(run("Bob /team info"), "You are not in a team.");
    }

    @Test
    void leaveRefusesTheOwner() {
        run("Alice /team invite Bob", "Bob /team accept");
        // The owner is refused, while a plain member's leave goes through and notifies the owner.
        has(run("Alice /team leave"), "You own this team.");
        has(run("Bob /team leave"), "[Bob] [SimpleTeams] You left team Red.", "[Alice] [SimpleTeams] Bob left the team.");
    }

    @Test
    void promoteAndDemoteAreForTheOwner() {
        run("Alice /team invite Bob", "Bob /team accept", "Alice /team invite Carol", "Carol /team accept");
        has(run("Alice /team promote Bob"), "Promoted Bob to Officer.", "[Bob] [SimpleTeams] You were promoted to Officer in Red.");
        // Only the owner promotes or demotes. An officer is refused even when the target is a
        // plain member.
        has(run("Bob /team promote Carol"), "Only the team owner can promote.");
        has(run("Bob /team demote Carol"), "Only the team owner can demote.");
        has(run("Alice /team demote Bob", "Alice /team info"), "Demoted Bob to Member.", "Bob [Member]");
    }

    @Test
    void transfer() {
        run("Alice /team invite Bob", "Bob /team accept");
        // Transfer makes Bob the owner and drops Alice to Officer, so her second transfer is
        // refused.
        has(run("Alice /team transfer Bob", "Alice /team info"), "[Bob] [SimpleTeams] Alice transferred team ownership to you!",
                "Owner: Bob", "Alice [Officer]");
        has(run("Alice /team transfer Bob"), "Only the team owner can transfer ownership.");
    }

    @Test
    void teamChat() {
        run("Alice /team invite Bob", "Bob /team accept");
        // A line starting with ! goes only to the team, and /team tc sends the rest of its
        // arguments the same way.
        String out = run("Alice !hello", "Bob /team tc hi all");
        // The rank appears as Owner or Member, without the & colour code of its display.
        has(out, "[Bob] [Team] [Owner] Alice: hello", "[Alice] [Team] [Member] Bob: hi all");
        // Carol is in no team, so none of these lines may reach her.
        assertFalse(out.contains("[Carol]"), out);
        has(run("Alice /team chat", "Alice plain"), "Team chat enabled.", "[Bob] [Team] [Owner] Alice: plain");
        // After quitting and rejoining, Alice's plain line is public chat again, which Carol sees,
        // so the toggle does not survive a quit.
        has(run("quit Alice", "join Alice", "Alice plain again"), "[Carol] <Alice> plain again");
    }

    @Test
    void info() {
        // Info with a team name works for a player who is not in that team.
        has(run("Bob /team info red"), "[Bob] Red", "Owner: Alice", "Members: 1", "Alice [Owner]");
        has(run("Bob /team info"), "You are not in a team. Use /team info <name>.");
    }

    @Test
    void listTenAPage() {
        // Together with Red this makes 12 teams. In creation order, page 1 holds Red and Team1 to
        // Team9, so page 2 holds only Team10 and Team11.
        for (int i = 1; i <= 11; i++) run("join P" + i, "P" + i + " /team create Team" + i);
        String out = run("Bob /team list 2");
        has(out, "Page 2/2 (12 total)", "Team10 (1 members)", "Team11 (1 members)");
        assertFalse(out.contains("Team9 "), out);
    }

    @Test
    void home() throws Exception {
        has(run("Alice /team home"), "Your team has no home set.");
        // Alice moves away to 0 0 0 first, so the final teleport line shows she was sent back to
        // the home at 5 70 5.
        has(run("tp Alice 5 70 5", "Alice /team sethome", "tp Alice 0 0 0", "Alice /team home"),
                "Alice teleported to 5.0, 70.0, 5.0 (world)", "Teleported to team home.");
        has(run("Alice /team delhome", "Alice /team home"), "Team home removed.", "Your team has no home set.");
        // config rewrites the key and reloads, so the change applies without a restart.
        config("allow-team-home", "false");
        has(run("Alice /team sethome"), "Team homes are disabled on this server.");
    }

    @Test
    void warps() throws Exception {
        // Warp names are stored lowercased, so Mine is listed as mine and MINE finds it.
        run("tp Alice 1 2 3 nether", "Alice /team setwarp Mine");
        has(run("Alice /team warps"), "mine — 1.0, 2.0, 3.0 (nether)");
        has(run("tp Alice 0 0 0", "Alice /team warp MINE"), "Alice teleported to 1.0, 2.0, 3.0 (nether)");
        has(run("Alice /team warp nowhere"), "Warp nowhere does not exist.");
        // With one warp already set, a limit of 1 refuses a second one.
        config("max-team-warps", "1");
        has(run("Alice /team setwarp farm"), "Your team has reached the warp limit (1).");
        has(run("Alice /team delwarp mine", "Alice /team warps"), "Warp mine removed.", "Your team has no warps.");
    }

    @Test
    void renameIsForTheOwner() {
        run("Alice /team invite Bob", "Bob /team accept");
        has(run("Bob /team rename Blue"), "Only the team owner can rename.");
        has(run("Alice /team rename Crimson", "Bob /team info crimson"), "Renamed Red to Crimson.", "[Bob] Crimson");
    }

    @Test
    void adminIsForOperatorsAndTheConsole() {
        run("Alice /team invite Bob", "Bob /team accept");
        // Bob is not an operator. Op joined with op, and the console passes every permission
        // check.
        has(run("Bob /team admin list"), "Only server operators can use admin commands.");
        has(run("Op /team admin info red"), "[Op] Red");
        has(run("console /team admin kick Bob"), "[console] [SimpleTeams] Kicked Bob from Red.");
        // Admin rename finds the team by its current name in any case and tells the members.
        has(run("console /team admin rename red Crimson"), "[Alice] [SimpleTeams] Your team was renamed to Crimson by an admin.");
        has(run("console /team admin list"), "Crimson (1 members)");
        has(run("console /team admin delete crimson", "Alice /team info"), "Your team Crimson was deleted by an admin.",
                "Team Crimson deleted.", "You are not in a team.");
    }

    @Test
    void reloadAppliesNewValues() throws Exception {
        has(run("Bob /team reload"), "You do not have permission to reload.");
        // The value is quoted for YAML, and after the reload every message starts with it in place
        // of [SimpleTeams].
        config("prefix", "'<ST> '");
        has(run("Bob /team info"), "[Bob] <ST> You are not in a team.");
    }

    @Test
    void help() {
        String out = run("Alice /team");
        has(out, "/team create <name> — Create a new team", "/team warps — List team warps");
        assertFalse(out.contains("Admin"), out);
        has(run("Op /team help"), "/team admin list [page] — List all teams");
        // From the console, a bare /team prints only the usage line. Carriage returns are stripped
        // so the exact match holds whatever line separator println uses.
        assertEquals("[console] [SimpleTeams] Usage: /team <subcommand>\n", run("console /team").replace("\r", ""));
    }

    @Test
    void tabCompletion() {
        run("Alice /team invite Bob", "Bob /team accept", "Alice /team setwarp mine", "Carol /team create Blue",
                "Carol /team invite Op");
        // The end of the list depends on the sender: Alice's ends with rename and help, while Op
        // also gets admin and reload.
        assertTrue(run("tab Alice /team ").trim().endsWith("rename, help"));
        assertTrue(run("tab Op /team ").trim().endsWith("help, admin, reload"));
        // Kick suggests teammates other than the sender.
        has(run("tab Alice /team kick "), "Alice tab: Bob\n");
        has(run("tab Bob /team warp "), "Bob tab: mine\n");
        // Op holds only Blue's invite, so accept suggests Blue.
        has(run("tab Op /team accept "), "Op tab: Blue\n");
        // Team names are filtered by the typed prefix b without regard to case.
        has(run("tab Bob /team info b"), "Bob tab: Blue\n");
        has(run("tab Op /team admin d"), "Op tab: delete\n");
        // Admin kick lists the members of every team: Alice and Bob of Red and Carol of Blue, but
        // not Op, who is only invited.
        has(run("tab console /team admin kick "), "console tab: Alice, Bob, Carol\n");
    }

    @Test
    void teamsSurviveARestart() throws Exception {
        // Covers each saved field: all three ranks, a home, and two warps in different worlds.
        run("Alice /team invite Bob", "Bob /team accept", "Alice /team promote Bob", "Alice /team invite Carol",
                "Carol /team accept", "tp Alice 5 70 5", "Alice /team sethome", "Alice /team setwarp a",
                "tp Alice 7 8 9 nether", "Alice /team setwarp b");
        // stop saves through onDisable, and start builds a new server on the same folder.
        stop();
        start();
        // The new server starts with nobody online, so the players rejoin before their commands
        // run.
        String out = run("join Alice", "join Bob", "join Carol", "Alice /team info", "Alice /team warps", "Bob /team home");
        has(out, "Alice [Owner]", "Bob [Officer]", "Carol [Member]", "Home: Set", "a — 5.0, 70.0, 5.0 (world)",
                "b — 7.0, 8.0, 9.0 (nether)", "Bob teleported to 5.0, 70.0, 5.0 (world)");
    }
}
