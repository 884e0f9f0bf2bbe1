/*
 * Decides whether a player may see a dimension. Public dimensions are visible to all, and private
 * ones to their owner. Teammates see a private dimension only when FTB Teams support is loaded,
 * and a null owner hides a private dimension from everyone.
 */
package dev.melnerel.jpp.compat;

import dev.melnerel.jpp.CompatLoader;
import dev.melnerel.jpp.compat.ftb.FtbProbe;

import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;

public final class TeamVisibility {

    private TeamVisibility() {
    }

    public static boolean canSee(ServerPlayer viewer, UUID ownerOfTheDimension, boolean isPublic) {
        if (isPublic) {
            return true;
        }
        if (ownerOfTheDimension != null && viewer.getUUID().equals(ownerOfTheDimension)) {
            return true;
        }
        if (ownerOfTheDimension == null) {
            return false;
        }
        if (CompatLoader.ftbTeams) {
            return FtbProbe.areTeammates(viewer, ownerOfTheDimension);
        }
        return false;
    }
}
