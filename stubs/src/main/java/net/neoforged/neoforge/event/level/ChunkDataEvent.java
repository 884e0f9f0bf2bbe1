// Stand-in for NeoForge (not available here): only what this mod calls.
package net.neoforged.neoforge.event.level;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.ChunkAccess;

/** A chunk's saved tag, when the chunk is read from disk. */
public abstract class ChunkDataEvent extends ChunkEvent {
    private final CompoundTag data;

    protected ChunkDataEvent(ChunkAccess chunk, Level level, CompoundTag data) {
        super(chunk, level);
        this.data = data;
    }

    public CompoundTag getData() {
        return data;
    }

    public static class Load extends ChunkDataEvent {
        public Load(ChunkAccess chunk, Level level, CompoundTag data) {
            super(chunk, level, data);
        }
    }
}
