/*
 * Plugin entry point: on enable it stores the static instance, writes the default config if none
 * exists, builds both managers, loads saved teams, and wires the /team command and chat listener
 * to them; on disable it saves teams.
 */
package me.torvera.simpleteams;

import me.torvera.simpleteams.commands.TeamCommand;
import me.torvera.simpleteams.listeners.ChatListener;
import me.torvera.simpleteams.managers.DataManager;
import me.torvera.simpleteams.managers.TeamManager;

import org.bukkit.plugin.java.JavaPlugin;

public class SimpleTeams extends JavaPlugin {

    private static SimpleTeams instance;
    private TeamManager teamManager;
    private DataManager dataManager;

    @Override
    public void onEnable() {
        instance = this;
        saveDefaultConfig();

        dataManager = new DataManager(this);
        teamManager = new TeamManager(this);

        // Loading runs only after both managers are assigned, so the plugin getters return
        // non-null managers during the load.
        dataManager.loadTeams();

        TeamCommand teamCommand = new TeamCommand(this);
        getCommand("team").setExecutor(teamCommand);
        getCommand("team").setTabCompleter(teamCommand);

        getServer().getPluginManager().registerEvents(new ChatListener(this), this);

        getLogger().info("SimpleTeams v" + getDescription().getVersion() + " enabled.");
    }

    @Override
    public void onDisable() {
        // The data manager is null when onEnable stopped before creating it; in that case there is
        // nothing to save.
        if (dataManager != null) {
            dataManager.saveTeams();
        }
        getLogger().info("SimpleTeams disabled.");
    }

    public static SimpleTeams getInstance() { return instance; }
    public TeamManager getTeamManager() { return teamManager; }
    public DataManager getDataManager() { return dataManager; }
}
