/*
 * Saves the TeamManager's teams to teams.yml and rebuilds them from that file at load. saveTeams
 * fills a fresh YamlConfiguration each time, so each save holds only the teams registered at that
 * moment. Both methods share one layout under teams.<id>: the name, members as UUID mapped to rank
 * name, and an optional home and warps. Each location is stored as world name, coordinates, yaw
 * and pitch.
 */
package me.torvera.simpleteams.managers;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.UUID;

import me.torvera.simpleteams.SimpleTeams;
import me.torvera.simpleteams.models.Team;
import me.torvera.simpleteams.models.TeamRank;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * Keeps every team in teams.yml in the data folder: name, members with ranks, home and warps.
 * Invites and chat toggles are not stored.
 */
public class DataManager {

    private final SimpleTeams plugin;

    public DataManager(SimpleTeams plugin) {
        this.plugin = plugin;
    }

    private File file() {
        return new File(plugin.getDataFolder(), "teams.yml");
    }

    public void saveTeams() {
        YamlConfiguration yaml = new YamlConfiguration();
        for (Team team : plugin.getTeamManager().getTeams().values()) {
            // Teams are keyed by id, which is the lowercased name: team Red is written under
            // teams.red with name: Red.
            String path = "teams." + team.getId();
            yaml.set(path + ".name", team.getName());
            for (Map.Entry<UUID, TeamRank> e : team.getMembers().entrySet()) {
                // Each member is written under its UUID as the rank's enum name, in join order,
                // and loadTeams reads them back in that order.
                yaml.set(path + ".members." + e.getKey(), e.getValue().name());
            }
            if (team.hasHome()) writeLocation(yaml, path + ".home", team.getHome());
            for (Map.Entry<String, Location> e : team.getWarps().entrySet()) {
                writeLocation(yaml, path + ".warps." + e.getKey(), e.getValue());
            }
        }
        try {
            // save replaces the whole file. If it fails, the error is only logged and the teams in
            // memory stay as they are.
            yaml.save(file());
        } catch (IOException e) {
            plugin.getLogger().severe("Could not save teams.yml: " + e.getMessage());
        }
    }

    /** Registers every team in teams.yml; with no file there are no teams. */
    public void loadTeams() {
        ConfigurationSection teams = YamlConfiguration.loadConfiguration(file()).getConfigurationSection("teams");
        if (teams == null) return;
        // Only the direct children are walked, and these are the ids. The id key is not read back,
        // because Team derives its id from the stored name.
        for (String id : teams.getKeys(false)) {
            ConfigurationSection section = teams.getConfigurationSection(id);
            ConfigurationSection members = section.getConfigurationSection("members");
            // The first member stored makes the team; every member then gets its stored rank.
            Team team = null;
            for (String uuid : members.getKeys(false)) {
                UUID member = UUID.fromString(uuid);
                // The first key builds the team, and the constructor ranks that member OWNER. The
                // stored rank then replaces it, so after a transfer a first member stored as
                // OFFICER ends up as an officer and a later member gets OWNER.
                if (team == null) team = new Team(section.getString("name"), member);
                else team.addMember(member);
                team.setRank(member, TeamRank.valueOf(members.getString(uuid)));
            }
            ConfigurationSection home = section.getConfigurationSection("home");
            if (home != null) team.setHome(readLocation(home));
            ConfigurationSection warps = section.getConfigurationSection("warps");
            if (warps != null) {
                for (String warp : warps.getKeys(false)) {
                    team.setWarp(warp, readLocation(warps.getConfigurationSection(warp)));
                }
            }
            plugin.getTeamManager().registerTeam(team);
        }
    }

    private void writeLocation(YamlConfiguration yaml, String path, Location loc) {
        yaml.set(path + ".world", loc.getWorld().getName());
        yaml.set(path + ".x", loc.getX());
        yaml.set(path + ".y", loc.getY());
        yaml.set(path + ".z", loc.getZ());
        // Yaw and pitch are floats. They are widened here so that readLocation can read every
        // number with getDouble and then cast back.
        yaml.set(path + ".yaw", (double) loc.getYaw());
        yaml.set(path + ".pitch", (double) loc.getPitch());
    }

    private Location readLocation(ConfigurationSection s) {
        // The world is looked up by name when loading, so the location points at whichever world
        // has that name at that time.
        return new Location(Bukkit.getWorld(s.getString("world")), s.getDouble("x"), s.getDouble("y"),
                s.getDouble("z"), (float) s.getDouble("yaw"), (float) s.getDouble("pitch"));
    }
}
