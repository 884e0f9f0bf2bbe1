// Stand-in for NeoForge (not available here): only what this mod calls.
package net.neoforged.neoforge.event.entity.living;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.ServerLevelAccessor;

/** Posted before a new mob is added to the level; a cancelled spawn does not happen. */
public class FinalizeSpawnEvent extends MobSpawnEvent {
    private final Mob mob;
    private boolean spawnCancelled;

    public FinalizeSpawnEvent(Mob mob, ServerLevelAccessor level, MobSpawnType spawnType) {
        super(level, spawnType);
        this.mob = mob;
    }

    public Mob getEntity() {
        return mob;
    }

    public void setSpawnCancelled(boolean cancelled) {
        spawnCancelled = cancelled;
    }

    public boolean isSpawnCancelled() {
        return spawnCancelled;
    }
}
