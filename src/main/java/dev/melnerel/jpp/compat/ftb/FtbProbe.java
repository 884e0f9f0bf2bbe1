package dev.melnerel.jpp.compat.ftb;

import dev.ftb.mods.ftbteams.api.FTBTeamsAPI;

import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;

/** FTB Teams queries: team membership checks. */
public final class FtbProbe {
    private FtbProbe() {}

    /**
     * True if {@code viewer} and {@code owner} are in the same team. False when the API is
     * absent or its manager is not loaded yet.
     */
    public static boolean areTeammates(ServerPlayer viewer, UUID owner) {
        // A missing API or an unloaded manager both read as "not teammates", so callers get false
        // instead of an error.
        FTBTeamsAPI.API api = FTBTeamsAPI.api();
        if (api == null || !api.isManagerLoaded()) {
            return false;
        }
        return api.getManager().arePlayersInSameTeam(viewer.getUUID(), owner);
    }
}
