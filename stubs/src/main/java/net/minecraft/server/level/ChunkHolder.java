// Stand-in for Minecraft (not available here): only what this mod calls.
package net.minecraft.server.level;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.LevelChunk;

/** The server's handle on a loaded chunk. Chunks load in full at once, so nothing is ever pending. */
public class ChunkHolder {
    private final LevelChunk chunk;

    public ChunkHolder(LevelChunk chunk) {
        this.chunk = chunk;
    }

    public ChunkPos getPos() {
        return chunk.getPos();
    }

    public LevelChunk getTickingChunk() {
        return chunk;
    }

    public int getGenerationRefCount() {
        return 0;
    }

    /**
     * Always true here; Minecraft also waits until no chunk generation is pending.
     */
    public boolean isReadyForSaving() {
        return true;
    }
}
