// Stand-in for FTB Teams (not available here): only what this mod calls.
package dev.ftb.mods.ftbteams.api;

import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;

/** Teams by player; two players are teammates when both are in the same team. */
public final class TeamManager {
    private final Map<UUID, String> teams = new ConcurrentHashMap<>();

    /** Puts the player in {@code team}, or in no team when it is null. */
    public void setTeam(UUID player, @Nullable String team) {
        if (team == null) {
            teams.remove(player);
        } else {
            teams.put(player, team);
        }
    }

    public boolean arePlayersInSameTeam(UUID first, UUID second) {
        String team = teams.get(first);
        // A player with no team matches nobody, himself included; FTB Teams gives everyone a team.
        return team != null && Objects.equals(team, teams.get(second));
    }
}
