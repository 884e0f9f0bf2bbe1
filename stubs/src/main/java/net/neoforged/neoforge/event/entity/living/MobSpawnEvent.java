// Stand-in for NeoForge (not available here): only what this mod calls.
package net.neoforged.neoforge.event.entity.living;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.ServerLevelAccessor;
import net.neoforged.bus.api.Event;

/**
 * Unlike NeoForge's event, this stub holds no mob and no spawn coordinates, only the level and
 * spawn type.
 */
public abstract class MobSpawnEvent extends Event {
    private final ServerLevelAccessor level;
    private final MobSpawnType spawnType;

    protected MobSpawnEvent(ServerLevelAccessor level, MobSpawnType spawnType) {
        this.level = level;
        this.spawnType = spawnType;
    }

    public ServerLevelAccessor getLevel() {
        return level;
    }

    public MobSpawnType getSpawnType() {
        return spawnType;
    }

    /** Asked before a mob of a type is placed by a spawn rule; {@link Result#FAIL} forbids it. */
    public static class SpawnPlacementCheck extends Event {
        private final EntityType<?> entityType;
        private final ServerLevelAccessor level;
        private final MobSpawnType spawnType;
        private final BlockPos pos;
        /**
         * Unlike NeoForge, this stub gives a listener no default result and no random source.
         */
        private Result result = Result.DEFAULT;

        public SpawnPlacementCheck(EntityType<?> entityType, ServerLevelAccessor level, MobSpawnType spawnType, BlockPos pos) {
            this.entityType = entityType;
            this.level = level;
            this.spawnType = spawnType;
            this.pos = pos;
        }

        public EntityType<?> getEntityType() {
            return entityType;
        }

        public ServerLevelAccessor getLevel() {
            return level;
        }

        public MobSpawnType getSpawnType() {
            return spawnType;
        }

        public BlockPos getPos() {
            return pos;
        }

        public Result getResult() {
            return result;
        }

        public void setResult(Result result) {
            this.result = result;
        }

        public enum Result {
            ALLOW,
            DEFAULT,
            FAIL
        }
    }
}
