// Stand-in for Minecraft (not available here): only what this mod calls.
package net.minecraft.client.multiplayer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.ChunkSource;
import net.minecraft.world.level.chunk.LevelChunk;

/** The client's chunks: each shares the sections of the server chunk it mirrors, with its own attachments. */
public class ClientChunkCache extends ChunkSource {
    private final ClientLevel level;
    private final Map<Long, LevelChunk> chunks = new HashMap<>();

    ClientChunkCache(ClientLevel level) {
        this.level = level;
    }

    /** The client chunk, made from the server's on first use when {@code load} is set. */
    @Nullable
    @Override
    public LevelChunk getChunk(int x, int z, boolean load) {
        LevelChunk chunk = chunks.get(ChunkPos.asLong(x, z));
        if (chunk == null && load) {
            chunk = replaceWithPacketData(level.server().getChunk(x, z));
        }
        return chunk;
    }

    /** Keeps a client chunk over the blocks of {@code serverChunk}. */
    public LevelChunk replaceWithPacketData(LevelChunk serverChunk) {
        return chunks.computeIfAbsent(serverChunk.getPos().toLong(), key -> {
            LevelChunk chunk = new LevelChunk(level, serverChunk.getPos(), serverChunk.getSections());
            chunk.setLoaded(true);
            return chunk;
        });
    }

    @Nullable
    public LevelChunk drop(ChunkPos pos) {
        return chunks.remove(pos.toLong());
    }

    public List<LevelChunk> chunks() {
        return List.copyOf(chunks.values());
    }
}
