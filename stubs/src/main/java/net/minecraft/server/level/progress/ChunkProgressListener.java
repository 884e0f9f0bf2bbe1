// Stand-in for Minecraft (not available here): only what this mod calls.
package net.minecraft.server.level.progress;

import javax.annotation.Nullable;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.status.ChunkStatus;

public interface ChunkProgressListener {
    void updateSpawnPos(ChunkPos center);

    void onStatusChange(ChunkPos pos, @Nullable ChunkStatus status);

    void start();

    void stop();
}
