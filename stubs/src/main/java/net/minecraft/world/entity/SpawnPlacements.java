// Stand-in for Minecraft (not available here): only what this mod calls.
package net.minecraft.world.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ServerLevelAccessor;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.MobSpawnEvent;

public final class SpawnPlacements {
    private SpawnPlacements() {
    }

    /** Whether a mob of {@code type} may be placed at {@code pos}: no mob has rules of its own here, mods may refuse. */
    public static boolean checkSpawnRules(EntityType<?> type, ServerLevelAccessor level, MobSpawnType spawnType, BlockPos pos, RandomSource random) {
        MobSpawnEvent.SpawnPlacementCheck event = NeoForge.EVENT_BUS.post(new MobSpawnEvent.SpawnPlacementCheck(type, level, spawnType, pos));
        return event.getResult() != MobSpawnEvent.SpawnPlacementCheck.Result.FAIL;
    }
}
