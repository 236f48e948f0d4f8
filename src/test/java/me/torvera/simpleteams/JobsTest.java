package me.torvera.simpleteams;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** One test a job, each through the console server as the README starts it. */
class JobsTest {
    @TempDir
    Path dir;
    TestServer s;

    @BeforeEach
    void start() throws Exception {
        s = new TestServer(dir);
        s.run("join Alice", "join Bob", "join Carol", "join Op op", "Alice /team create Red");
    }

    static void has(String out, String... parts) {
        for (String part : parts) assertTrue(out.contains(part), () -> "missing \"" + part + "\" in:\n" + out);
    }

    @Test
    void startWritesConfigAndStopSavesTeams() throws Exception {
        assertTrue(Files.exists(s.data("config.yml")));
        Files.delete(s.data("teams.yml"));
        has(s.stop(), "[SimpleTeams] SimpleTeams disabled.");
        has(Files.readString(s.data("teams.yml")), "name: Red");
    }

    @Test
    void create() {
        has(s.run("Bob /team create Blue", "Bob /team info"), "[Bob] [SimpleTeams] Team Blue created!", "Owner: Bob");
    }

    @Test
    void disbandIsForTheOwnerAndTellsMembers() {
        s.run("Alice /team invite Bob", "Bob /team accept");
        has(s.run("Bob /team disband"), "[Bob] [SimpleTeams] Only the team owner can disband.");
        String out = s.run("Alice /team disband", "Bob /team info");
        has(out, "[Bob] [SimpleTeams] Team Red has been disbanded.", "[Alice] [SimpleTeams] You disbanded team Red.",
                "[Bob] [SimpleTeams] You are not in a team.");
    }

    @Test
    void inviteAcceptAndDenyWithSeveralInvites() {
        s.run("Bob /team create Blue", "Alice /team invite Carol", "Bob /team invite Carol");
        has(s.run("Carol /team accept"), "You have multiple invites", "[Carol] [SimpleTeams]   Red", "  Blue");
        has(s.run("Carol /team deny blue"), "[Carol] [SimpleTeams] Denied invite from Blue.");
        has(s.run("Carol /team accept"), "[Carol] [SimpleTeams] You joined team Red!", "[Alice] [SimpleTeams] Carol joined the team!");
    }

    @Test
    void kick() {
        s.run("Alice /team invite Bob", "Bob /team accept");
        has(s.run("Alice /team kick bob"), "[Bob] [SimpleTeams] You were kicked from team Red.", "[Alice] [SimpleTeams] Kicked Bob.");
        has(s.run("Bob /team info"), "You are not in a team.");
    }

    @Test
    void leaveRefusesTheOwner() {
        s.run("Alice /team invite Bob", "Bob /team accept");
        has(s.run("Alice /team leave"), "You own this team.");
        has(s.run("Bob /team leave"), "[Bob] [SimpleTeams] You left team Red.", "[Alice] [SimpleTeams] Bob left the team.");
    }

    @Test
    void promoteAndDemoteAreForTheOwner() {
        s.run("Alice /team invite Bob", "Bob /team accept", "Alice /team invite Carol", "Carol /team accept");
        has(s.run("Alice /team promote Bob"), "Promoted Bob to Officer.", "[Bob] [SimpleTeams] You were promoted to Officer in Red.");
        has(s.run("Bob /team promote Carol"), "Only the team owner can promote.");
        has(s.run("Bob /team demote Carol"), "Only the team owner can demote.");
        has(s.run("Alice /team demote Bob", "Alice /team info"), "Demoted Bob to Member.", "Bob [Member]");
    }

    @Test
    void transfer() {
        s.run("Alice /team invite Bob", "Bob /team accept");
        has(s.run("Alice /team transfer Bob", "Alice /team info"), "[Bob] [SimpleTeams] Alice transferred team ownership to you!",
                "Owner: Bob", "Alice [Officer]");
        has(s.run("Alice /team transfer Bob"), "Only the team owner can transfer ownership.");
    }

    @Test
    void teamChat() {
        s.run("Alice /team invite Bob", "Bob /team accept");
        String out = s.run("Alice !hello", "Bob /team tc hi all");
        has(out, "[Bob] [Team] [Owner] Alice: hello", "[Alice] [Team] [Member] Bob: hi all");
        assertFalse(out.contains("[Carol]"), out);
        has(s.run("Alice /team chat", "Alice plain"), "Team chat enabled.", "[Bob] [Team] [Owner] Alice: plain");
        has(s.run("quit Alice", "join Alice", "Alice plain again"), "[Carol] <Alice> plain again");
    }

    @Test
    void info() {
        has(s.run("Bob /team info red"), "[Bob] Red", "Owner: Alice", "Members: 1", "Alice [Owner]");
        has(s.run("Bob /team info"), "You are not in a team. Use /team info <name>.");
    }

    @Test
    void listTenAPage() {
        for (int i = 1; i <= 11; i++) s.run("join P" + i, "P" + i + " /team create Team" + i);
        String out = s.run("Bob /team list 2");
        has(out, "Page 2/2 (12 total)", "Team10 (1 members)", "Team11 (1 members)");
        assertFalse(out.contains("Team9 "), out);
    }

    @Test
    void home() throws Exception {
        has(s.run("Alice /team home"), "Your team has no home set.");
        has(s.run("tp Alice 5 70 5", "Alice /team sethome", "tp Alice 0 0 0", "Alice /team home"),
                "Alice teleported to 5.0, 70.0, 5.0 (world)", "Teleported to team home.");
        has(s.run("Alice /team delhome", "Alice /team home"), "Team home removed.", "Your team has no home set.");
        s.config("allow-team-home", "false");
        has(s.run("Alice /team sethome"), "Team homes are disabled on this server.");
    }

    @Test
    void warps() throws Exception {
        s.run("tp Alice 1 2 3 nether", "Alice /team setwarp Mine");
        has(s.run("Alice /team warps"), "mine — 1.0, 2.0, 3.0 (nether)");
        has(s.run("tp Alice 0 0 0", "Alice /team warp MINE"), "Alice teleported to 1.0, 2.0, 3.0 (nether)");
        has(s.run("Alice /team warp nowhere"), "Warp nowhere does not exist.");
        s.config("max-team-warps", "1");
        has(s.run("Alice /team setwarp farm"), "Your team has reached the warp limit (1).");
        has(s.run("Alice /team delwarp mine", "Alice /team warps"), "Warp mine removed.", "Your team has no warps.");
    }

    @Test
    void renameIsForTheOwner() {
        s.run("Alice /team invite Bob", "Bob /team accept");
        has(s.run("Bob /team rename Blue"), "Only the team owner can rename.");
        has(s.run("Alice /team rename Crimson", "Bob /team info crimson"), "Renamed Red to Crimson.", "[Bob] Crimson");
    }

    @Test
    void adminIsForOperatorsAndTheConsole() {
        s.run("Alice /team invite Bob", "Bob /team accept");
        has(s.run("Bob /team admin list"), "Only server operators can use admin commands.");
        has(s.run("Op /team admin info red"), "[Op] Red");
        has(s.run("console /team admin kick Bob"), "[console] [SimpleTeams] Kicked Bob from Red.");
        has(s.run("console /team admin rename red Crimson"), "[Alice] [SimpleTeams] Your team was renamed to Crimson by an admin.");
        has(s.run("console /team admin list"), "Crimson (1 members)");
        has(s.run("console /team admin delete crimson", "Alice /team info"), "Your team Crimson was deleted by an admin.",
                "Team Crimson deleted.", "You are not in a team.");
    }

    @Test
    void reloadAppliesNewValues() throws Exception {
        has(s.run("Bob /team reload"), "You do not have permission to reload.");
        s.config("prefix", "'<ST> '");
        has(s.run("Bob /team info"), "[Bob] <ST> You are not in a team.");
    }

    @Test
    void help() {
        String out = s.run("Alice /team");
        has(out, "/team create <name> — Create a new team", "/team warps — List team warps");
        assertFalse(out.contains("Admin"), out);
        has(s.run("Op /team help"), "/team admin list [page] — List all teams");
        assertEquals("[console] [SimpleTeams] Usage: /team <subcommand>\n", s.run("console /team").replace("\r", ""));
    }

    @Test
    void tabCompletion() {
        s.run("Alice /team invite Bob", "Bob /team accept", "Alice /team setwarp mine", "Carol /team create Blue",
                "Carol /team invite Op");
        assertTrue(s.run("tab Alice /team ").trim().endsWith("rename, help"));
        assertTrue(s.run("tab Op /team ").trim().endsWith("help, admin, reload"));
        has(s.run("tab Alice /team kick "), "Alice tab: Bob\n");
        has(s.run("tab Bob /team warp "), "Bob tab: mine\n");
        has(s.run("tab Op /team accept "), "Op tab: Blue\n");
        has(s.run("tab Bob /team info b"), "Bob tab: Blue\n");
        has(s.run("tab Op /team admin d"), "Op tab: delete\n");
        has(s.run("tab console /team admin kick "), "console tab: Alice, Bob, Carol\n");
    }

    @Test
    void teamsSurviveARestart() throws Exception {
        s.run("Alice /team invite Bob", "Bob /team accept", "Alice /team promote Bob", "Alice /team invite Carol",
                "Carol /team accept", "tp Alice 5 70 5", "Alice /team sethome", "Alice /team setwarp a",
                "tp Alice 7 8 9 nether", "Alice /team setwarp b");
        s.stop();
        s.start();
        String out = s.run("join Alice", "join Bob", "join Carol", "Alice /team info", "Alice /team warps", "Bob /team home");
        has(out, "Alice [Owner]", "Bob [Officer]", "Carol [Member]", "Home: Set", "a — 5.0, 70.0, 5.0 (world)",
                "b — 7.0, 8.0, 9.0 (nether)", "Bob teleported to 5.0, 70.0, 5.0 (world)");
    }
}
