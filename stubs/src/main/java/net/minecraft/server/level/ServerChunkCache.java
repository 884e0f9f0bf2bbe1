// Stand-in for Minecraft (not available here): only what this mod calls.
package net.minecraft.server.level;

import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.ChunkSource;
import net.minecraft.world.level.chunk.LevelChunk;

/** The chunk source of a server level; a region ticket loads the chunks around it at once. */
public class ServerChunkCache extends ChunkSource {
    public final ChunkMap chunkMap;
    private final Map<String, Integer> tickets = new HashMap<>();

    public ServerChunkCache(ServerLevel level, ChunkGenerator generator, Path regionFolder) {
        this.chunkMap = new ChunkMap(level, generator, regionFolder);
    }

    @Nullable
    @Override
    public LevelChunk getChunk(int x, int z, boolean load) {
        return chunkMap.get(x, z, load);
    }

    @Nullable
    public LevelChunk getChunkForLighting(int x, int z) {
        return chunkMap.get(x, z, false);
    }

    public <T> void addRegionTicket(TicketType<T> type, ChunkPos pos, int distance, T value) {
        tickets.merge(type + "@" + pos + "#" + value, 1, Integer::sum);
        for (int dx = -distance; dx <= distance; dx++) {
            for (int dz = -distance; dz <= distance; dz++) {
                chunkMap.get(pos.x + dx, pos.z + dz, true);
            }
        }
    }

    public <T> void removeRegionTicket(TicketType<T> type, ChunkPos pos, int distance, T value) {
        tickets.computeIfPresent(type + "@" + pos + "#" + value, (key, count) -> count > 1 ? count - 1 : null);
    }

    /** The number of region tickets held now. */
    public int ticketCount() {
        return tickets.values().stream().mapToInt(Integer::intValue).sum();
    }

    /** Runs one pending chunk task; nothing is ever pending here. */
    public boolean pollTask() {
        return false;
    }

    public void save(boolean flush) {
        chunkMap.saveAll();
    }
}
