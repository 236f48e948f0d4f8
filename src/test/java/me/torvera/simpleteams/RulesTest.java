/*
 * Checks the refusals and limits behind the commands: name validation, invite and accept
 * conditions, rank checks on kick, promote and demote, rename collisions, and the team chat
 * prefix. Each test starts from the ServerTest fixture, often changes one config key to reach a
 * branch, and asserts on the message printed to the sender.
 */
package me.torvera.simpleteams;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import org.junit.jupiter.api.Test;

/** The rules, branches and error paths that the jobs rest on. */
class RulesTest extends ServerTest {
    @Test
    void nameRules() throws Exception {
        // Names must be 3 to 16 characters long: ab has 2 and abcdefghijklmnopq has 17.
        has(run("Bob /team create ab"), "Name too short (min 3 chars).");
        has(run("Bob /team create abcdefghijklmnopq"), "Name too long (max 16 chars).");
        has(run("Bob /team create bad-name"), "Name may only contain letters, numbers and underscores.");
        has(run("Bob /team create &aBlue"), "Name may only contain letters, numbers and underscores.");
        // Names collide case-insensitively: RED clashes with Red.
        has(run("Bob /team create RED"), "A team named RED already exists.");
        has(run("Alice /team create Other"), "You are already in a team.");
        has(run("console /team create Blue"), "[console] [SimpleTeams] Only players can use that command.");
        config("allow-colored-names", "true");
        // With coloured names allowed, the length is counted without colour codes: &a&bAb counts
        // as Ab, which is 2 characters.
        has(run("Bob /team create &a&bAb"), "Name too short (min 3 chars).");
        has(run("Bob /team create &aBlue"), "Team Blue created!");
        config("max-teams", "2");
        // Red and Blue already exist, so a limit of 2 refuses a third team.
        has(run("Carol /team create Green"), "The maximum number of teams has been reached.");
    }

    @Test
    void inviteRules() {
        has(run("Alice /team invite"), "Usage: /team invite <player>");
        has(run("Alice /team invite Zed"), "Zed is not online.");
        // The self-invite check ignores case.
        has(run("Alice /team invite alice"), "You cannot invite yourself.");
        run("Alice /team invite Bob", "Bob /team accept");
        // A fresh member cannot invite, because inviting needs Officer or above.
        has(run("Bob /team invite Carol"), "Officers and above can invite players.");
        has(run("Alice /team invite Bob"), "Bob is already in a team.");
        run("Carol /team create Blue");
        has(run("Alice /team invite Carol"), "Carol is already in a different team.");
        has(run("Dave /team accept"), "You have no pending invites.");
    }

    @Test
    void capacityIsCheckedAtInviteAndAtAccept() throws Exception {
        config("max-team-members", "2");
        run("Alice /team invite Bob", "Alice /team invite Carol", "Bob /team accept");
        // Bob's accept fills Red to 2, so Carol's earlier invite fails at accept and a new invite
        // fails at once.
        has(run("Carol /team accept"), "That team is now full.");
        has(run("Alice /team invite Dave"), "Your team is full.");
    }

    @Test
    void expiredInvitesAreGone() throws Exception {
        // A negative timeout means the invite has already expired by the time it is accepted.
        config("invite-timeout", "-1");
        run("Alice /team invite Bob");
        has(run("Bob /team accept red", "Bob /team info"), "You have no pending invites.", "You are not in a team.");
    }

    @Test
    void rankRules() {
        run("Alice /team invite Bob", "Bob /team accept", "Alice /team invite Carol", "Carol /team accept",
                "Alice /team invite Dave", "Dave /team accept");
        has(run("Dave /team kick Carol"), "Officers and above can kick players.");
        run("Alice /team promote Bob", "Alice /team promote Carol");
        // Promotion stops at Officer, so an officer is never raised to owner this way.
        has(run("Alice /team promote Bob"), "Bob is already at the highest promotable rank.");
        // Kicking needs a strictly higher rank, and Bob and Carol are both officers.
        has(run("Bob /team kick Carol"), "You cannot kick someone of equal or higher rank.");
        has(run("Bob /team kick Alice"), "You cannot kick someone of equal or higher rank.");
        has(run("Bob /team kick Bob"), "You cannot kick yourself.");
        has(run("Bob /team kick Zed"), "Zed is not in your team.");
        has(run("Alice /team kick Carol"), "Kicked Carol.");
        has(run("Alice /team demote Alice"), "You cannot demote yourself.");
        has(run("Alice /team demote Bob", "Alice /team demote Bob"), "Bob is already at the lowest rank.");
        // Even the console's admin kick refuses to remove the owner.
        has(run("console /team admin kick Alice"), "Cannot force-kick the owner.");
    }

    @Test
    void renameCollisions() {
        run("Bob /team create Blue");
        has(run("Alice /team rename BLUE"), "A team named BLUE already exists.");
        // A rename that only changes case is allowed, since RED clashes only with Red itself.
        has(run("Alice /team rename RED", "Bob /team info red"), "Renamed Red to RED.", "[Bob] RED");
        // Rename's length message differs from create's, because it leaves out chars.
        has(run("Alice /team rename no"), "Name too short (min 3).");
        has(run("console /team admin rename nope Green"), "Team nope not found.");
    }

    @Test
    void chatToggleAndPrefix() throws Exception {
        run("Alice /team invite Bob", "Bob /team accept", "Alice /team chat");
        // With the toggle on, a leading ! is kept as part of the team message instead of being
        // stripped.
        has(run("Alice !raw"), "[Bob] [Team] [Owner] Alice: !raw");
        run("Alice /team chat");
        // A bare ! with the toggle off prints nothing, neither team chat nor public chat.
        assertEquals("", run("Alice !"));
        // A teamless player's ! line is ordinary public chat, with the ! kept.
        has(run("Carol !public"), "[Alice] <Carol> !public");
        // The character is quoted because # starts a YAML comment.
        config("team-chat-toggle-character", "'#'");
        String out = run("Alice #only team", "Alice !everyone");
        // Once # is the prefix, ! is plain public chat.
        has(out, "[Bob] [Team] [Owner] Alice: only team", "[Carol] <Alice> !everyone");
        assertFalse(out.contains("[Carol] [Team]"), out);
    }
}
