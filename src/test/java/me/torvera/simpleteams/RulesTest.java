package me.torvera.simpleteams;

import static me.torvera.simpleteams.JobsTest.has;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.nio.file.Path;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The rules, branches and error paths that the jobs rest on. */
class RulesTest {
    @TempDir
    Path dir;
    TestServer s;

    @BeforeEach
    void start() throws Exception {
        s = new TestServer(dir);
        s.run("join Alice", "join Bob", "join Carol", "join Dave", "Alice /team create Red");
    }

    @Test
    void nameRules() throws Exception {
        has(s.run("Bob /team create ab"), "Name too short (min 3 chars).");
        has(s.run("Bob /team create abcdefghijklmnopq"), "Name too long (max 16 chars).");
        has(s.run("Bob /team create bad-name"), "Name may only contain letters, numbers and underscores.");
        has(s.run("Bob /team create &aBlue"), "Name may only contain letters, numbers and underscores.");
        has(s.run("Bob /team create RED"), "A team named RED already exists.");
        has(s.run("Alice /team create Other"), "You are already in a team.");
        has(s.run("console /team create Blue"), "[console] [SimpleTeams] Only players can use that command.");
        s.config("allow-colored-names", "true");
        has(s.run("Bob /team create &a&bAb"), "Name too short (min 3 chars).");
        has(s.run("Bob /team create &aBlue"), "Team Blue created!");
        s.config("max-teams", "2");
        has(s.run("Carol /team create Green"), "The maximum number of teams has been reached.");
    }

    @Test
    void inviteRules() {
        has(s.run("Alice /team invite"), "Usage: /team invite <player>");
        has(s.run("Alice /team invite Zed"), "Zed is not online.");
        has(s.run("Alice /team invite alice"), "You cannot invite yourself.");
        s.run("Alice /team invite Bob", "Bob /team accept");
        has(s.run("Bob /team invite Carol"), "Officers and above can invite players.");
        has(s.run("Alice /team invite Bob"), "Bob is already in a team.");
        s.run("Carol /team create Blue");
        has(s.run("Alice /team invite Carol"), "Carol is already in a different team.");
        has(s.run("Dave /team accept"), "You have no pending invites.");
    }

    @Test
    void capacityIsCheckedAtInviteAndAtAccept() throws Exception {
        s.config("max-team-members", "2");
        s.run("Alice /team invite Bob", "Alice /team invite Carol", "Bob /team accept");
        has(s.run("Carol /team accept"), "That team is now full.");
        has(s.run("Alice /team invite Dave"), "Your team is full.");
    }

    @Test
    void expiredInvitesAreGone() throws Exception {
        s.config("invite-timeout", "-1");
        s.run("Alice /team invite Bob");
        has(s.run("Bob /team accept red", "Bob /team info"), "You have no pending invites.", "You are not in a team.");
    }

    @Test
    void rankRules() {
        s.run("Alice /team invite Bob", "Bob /team accept", "Alice /team invite Carol", "Carol /team accept",
                "Alice /team invite Dave", "Dave /team accept");
        has(s.run("Dave /team kick Carol"), "Officers and above can kick players.");
        s.run("Alice /team promote Bob", "Alice /team promote Carol");
        has(s.run("Alice /team promote Bob"), "Bob is already at the highest promotable rank.");
        has(s.run("Bob /team kick Carol"), "You cannot kick someone of equal or higher rank.");
        has(s.run("Bob /team kick Alice"), "You cannot kick someone of equal or higher rank.");
        has(s.run("Bob /team kick Bob"), "You cannot kick yourself.");
        has(s.run("Bob /team kick Zed"), "Zed is not in your team.");
        has(s.run("Bob /team kick Dave"), "Kicked Dave.");
        has(s.run("Alice /team kick Carol"), "Kicked Carol.");
        has(s.run("Alice /team demote Alice"), "You cannot demote yourself.");
        has(s.run("Alice /team demote Bob", "Alice /team demote Bob"), "Bob is already at the lowest rank.");
        has(s.run("console /team admin kick Alice"), "Cannot force-kick the owner.");
    }

    @Test
    void renameCollisions() {
        s.run("Bob /team create Blue");
        has(s.run("Alice /team rename BLUE"), "A team named BLUE already exists.");
        has(s.run("Alice /team rename RED", "Bob /team info red"), "Renamed Red to RED.", "[Bob] RED");
        has(s.run("Alice /team rename no"), "Name too short (min 3).");
        has(s.run("console /team admin rename nope Green"), "Team nope not found.");
    }

    @Test
    void chatToggleAndPrefix() throws Exception {
        s.run("Alice /team invite Bob", "Bob /team accept", "Alice /team chat");
        has(s.run("Alice !raw"), "[Bob] [Team] [Owner] Alice: !raw");
        s.run("Alice /team chat");
        assertEquals("", s.run("Alice !"));
        has(s.run("Carol !public"), "[Alice] <Carol> !public");
        s.config("team-chat-toggle-character", "'#'");
        String out = s.run("Alice #only team", "Alice !everyone");
        has(out, "[Bob] [Team] [Owner] Alice: only team", "[Carol] <Alice> !everyone");
        assertFalse(out.contains("[Carol] [Team]"), out);
    }
}
