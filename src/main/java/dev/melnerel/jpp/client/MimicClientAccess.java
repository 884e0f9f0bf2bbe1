/*
 * Keeps the client's copy of Mimic target data and answers which block state a mimic at a position
 * stands for. Targets come from two payload-fed sources: a per-dimension palette indexed by a slot
 * stored in the block state, and per-chunk MimicChunk data held in the chunk attachment and
 * indexed here by level and packed chunk position. Receiving either kind marks the affected blocks
 * for re-rendering. Chunk unload, level unload and logout drop the cached entries.
 */
package dev.melnerel.jpp.client;

import dev.melnerel.jpp.block.MimicBlock;
import dev.melnerel.jpp.dimension.MimicTables;
import dev.melnerel.jpp.gui.PlacerCache;
import dev.melnerel.jpp.mimic.MimicChunk;
import dev.melnerel.jpp.network.JppPayloads;
import dev.melnerel.jpp.network.MimicSectionPayload;
import dev.melnerel.jpp.registry.JPPAttachments;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.chunk.RenderChunkRegion;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.event.level.ChunkEvent;
import net.neoforged.neoforge.event.level.LevelEvent;

@EventBusSubscriber(modid = "justplatformplacer", value = Dist.CLIENT)
public final class MimicClientAccess {
    /**
     * Level, then packed ChunkPos, to the chunk's mimic data; filled by receive and pruned on
     * chunk and level unload.
     */
    private static final Map<ClientLevel, Map<Long, MimicChunk>> chunks = new ConcurrentHashMap<>();
    /**
     * Dimension id to palette, where slot n maps to element n - 1; replaced whole by each palette
     * payload.
     */
    private static final Map<ResourceLocation, List<BlockState>> palettes = new ConcurrentHashMap<>();

    private MimicClientAccess() {}

    public static BlockState get(BlockState state, BlockGetter view, BlockPos pos) {
        // The view may be the level itself, one of its chunks, or a chunk-rendering region; any
        // other getter, or one backed by a non-client level, yields null.
        var level = view instanceof ClientLevel direct ? direct
            : view instanceof LevelChunk chunk && chunk.getLevel() instanceof ClientLevel owner ? owner
            : view instanceof RenderChunkRegion region && region.level instanceof ClientLevel regionLevel ? regionLevel
            : null;
        if (level == null) return null;

        // A non-zero slot points into the dimension palette; otherwise the per-chunk data holds the target.
        int index = MimicBlock.slotOf(state);
        if (index != 0) {
            var table = palettes.get(level.dimension().location());
            // With a palette of two states, slot 2 gives the second state and slot 3 is past the
            // end and gives null.
            return table == null || index > table.size() ? null : table.get(index - 1);
        }
        var level_chunks = chunks.get(level);
        // Shifting block coordinates right by 4 gives chunk coordinates, e.g. x -1 falls in chunk
        // -1.
        var chunk = level_chunks == null ? null
            : level_chunks.get(ChunkPos.asLong(pos.getX() >> 4, pos.getZ() >> 4));
        return chunk == null ? null : chunk.target(pos);
    }

    public static void receive(MimicSectionPayload payload) {
        var client = Minecraft.getInstance();
        var level = client.level;
        // Payloads for a dimension other than the one the client is in are dropped.
        if (level == null || !level.dimension().location().equals(payload.dimension())) return;

        // Passing false asks only for a chunk the client already has, so an update for any other
        // chunk gets null and is ignored.
        var chunk = level.getChunkSource().getChunk(payload.chunk().x, payload.chunk().z, false);
        if (chunk == null) return;
        int section = payload.sectionY();
        // The section number is in section units, so a section below the level's minimum or at or
        // above its maximum has no storage and is rejected.
        if (section < level.getMinSection() || section >= level.getMaxSection()) {
            throw new IllegalArgumentException("Mimic update outside level height");
        }

        // The section is replaced in the chunk's attachment, and that same attachment object is
        // what get later reads through chunks.
        var data = chunk.getData(JPPAttachments.MIMIC);
        data.replace(section, payload.data());
        chunks.computeIfAbsent(level, ignored -> new ConcurrentHashMap<>()).put(chunk.getPos().toLong(), data);

        int minX = chunk.getPos().getMinBlockX();
        int minY = section << 4;
        int minZ = chunk.getPos().getMinBlockZ();
        // The dirty box reaches one block past the section on every side, so neighbouring sections
        // that border these blocks are rebuilt too.
        client.levelRenderer.setBlocksDirty(
            minX - 1,
            minY - 1,
            minZ - 1,
            minX + 16,
            minY + 16,
            minZ + 16
        );

        var light = level.getChunkSource().getLightEngine();
        var pos = new BlockPos.MutableBlockPos();
        // Index i walks the 16x16x16 section with x in the low four bits, z in the next four and y
        // in the top four; i 291 is offset x 3, z 2, y 1.
        for (int i = 0; i < 4096; i++) {
            pos.set(
                minX + (i & 0xF),
                minY + (i >> 8),
                minZ + (i >> 4 & 0xF)
            );
            if (level.getBlockState(pos).getBlock() instanceof MimicBlock) {
                light.checkBlock(pos);
            }
        }
    }

    public static void palette(JppPayloads.DimensionMimicPalette payload) {
        var dimension = ResourceLocation.parse(payload.dimId());
        var palette = MimicTables.readPalette(payload.palette());
        // A palette that can't be read is treated as an error instead of clearing the stored
        // palette.
        if (palette == null) throw new IllegalArgumentException("Invalid mimic dimension palette " + dimension);
        palettes.put(dimension, List.copyOf(palette));

        var client = Minecraft.getInstance();
        if (client.level != null && client.level.dimension().location().equals(dimension)) {
            // A palette change may alter any mimic in the dimension, so the whole renderer is
            // rebuilt, but only when the client is in that dimension.
            client.levelRenderer.allChanged();
        }
    }

    @SubscribeEvent
    public static void unloaded(ChunkEvent.Unload event) {
        if (event.getLevel() instanceof ClientLevel level) {
            var level_chunks = chunks.get(level);
            if (level_chunks != null) level_chunks.remove(event.getChunk().getPos().toLong());
        }
    }

    @SubscribeEvent
    public static void unloaded(LevelEvent.Unload event) {
        if (event.getLevel() instanceof ClientLevel level) {
            chunks.remove(level);
        }
    }

    @SubscribeEvent
    public static void disconnected(ClientPlayerNetworkEvent.LoggingOut event) {
        // Logging out drops every cached level, every palette and the placer cache, so nothing
        // carries over to the next connection.
        chunks.clear();
        palettes.clear();
        PlacerCache.clear();
    }
}
