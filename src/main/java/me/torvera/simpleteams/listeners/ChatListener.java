/*
 * Diverts chat from team members into team chat. A message is diverted when the sender has the
 * team chat toggle on or starts the message with the configured toggle character. The public
 * message is then cancelled and the text goes to the team command's dispatchTeamChat. A player's
 * toggle is cleared when they quit.
 */
package me.torvera.simpleteams.listeners;

import io.papermc.paper.event.player.AsyncChatEvent;

import me.torvera.simpleteams.SimpleTeams;
import me.torvera.simpleteams.commands.TeamCommand;
import me.torvera.simpleteams.models.Team;

import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerQuitEvent;

public class ChatListener implements Listener {

    private final SimpleTeams plugin;

    public ChatListener(SimpleTeams plugin) {
        this.plugin = plugin;
    }

    /**
     * LOWEST priority runs this handler before handlers at higher priorities, so those see the
     * event already cancelled.
     */
    @EventHandler(priority = EventPriority.LOWEST)
    public void onChat(AsyncChatEvent event) {
        Player player = event.getPlayer();
        Team team = plugin.getTeamManager().getPlayerTeam(player.getUniqueId());
        if (team == null) return;

        String raw = PlainTextComponentSerializer.plainText().serialize(event.message());
        String toggleChar = plugin.getConfig().getString("team-chat-toggle-character", "!");

        boolean toggled = team.hasChatToggled(player.getUniqueId());
        boolean prefixed = raw.startsWith(toggleChar);

        if (!toggled && !prefixed) return;
        event.setCancelled(true);

        // With the toggle on, the raw text is sent unchanged, prefix included; only an untoggled
        // prefixed message is stripped, so '! hello' with toggle '!' becomes 'hello'.
        String message = (prefixed && !toggled)
                ? raw.substring(toggleChar.length()).trim()
                : raw;

        // A bare '!' still cancels the public message but sends nothing to the team.
        if (message.isEmpty()) return;

        TeamCommand cmd = (TeamCommand) plugin.getCommand("team").getExecutor();
        if (cmd != null) {
            cmd.dispatchTeamChat(team, player, message);
        }
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        Team team = plugin.getTeamManager().getPlayerTeam(event.getPlayer().getUniqueId());
        if (team != null) {
            team.setChatToggle(event.getPlayer().getUniqueId(), false);
        }
    }
}
