// Stand-in for Minecraft (not available here): only what this mod calls.
package net.minecraft.world.level.chunk;

import javax.annotation.Nullable;

import net.minecraft.world.level.lighting.LevelLightEngine;

public abstract class ChunkSource {
    private final LevelLightEngine lightEngine = new LevelLightEngine();

    /** The chunk if it is loaded; with {@code load}, loaded or made first. */
    @Nullable
    public abstract LevelChunk getChunk(int x, int z, boolean load);

    @Nullable
    public LevelChunk getChunkNow(int x, int z) {
        return getChunk(x, z, false);
    }

    public LevelLightEngine getLightEngine() {
        return lightEngine;
    }
}
