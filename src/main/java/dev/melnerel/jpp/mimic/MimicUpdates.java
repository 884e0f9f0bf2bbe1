/*
 * Tracks, per loaded chunk, which section indices changed and which block states were remembered
 * at given positions. On each server tick it sends every changed section to the players tracking
 * that chunk, and when a player starts watching a chunk it sends that player all of the chunk's
 * sections. The two static maps are shared by any server in the process, so each handler acts only
 * on chunks whose level belongs to the server of the event.
 */
package dev.melnerel.jpp.mimic;

import dev.melnerel.jpp.network.MimicSectionPayload;
import dev.melnerel.jpp.registry.JPPAttachments;

import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.level.ChunkWatchEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

@EventBusSubscriber(modid = "justplatformplacer")
public final class MimicUpdates {
    /**
     * Keyed by chunk object identity, not equality; the set absorbs repeated changes to the same
     * section index within one tick.
     */
    private static final Map<LevelChunk, Set<Integer>> dirty = new IdentityHashMap<>();
    /**
     * Emptied for this server's chunks at the end of every tick, so a remembered state lasts only
     * until the next flush.
     */
    private static final Map<LevelChunk, Map<BlockPos, BlockState>> removed = new IdentityHashMap<>();

    private MimicUpdates() {}

    public static void changed(LevelChunk chunk, int y) {
        dirty.computeIfAbsent(chunk, ignored -> new HashSet<>()).add(y);
    }

    public static void remember(LevelChunk chunk, BlockPos pos, BlockState target) {
        // Stored as an immutable copy so that a mutable position the caller reuses cannot alter
        // the key afterwards.
        removed.computeIfAbsent(chunk, ignored -> new HashMap<>()).put(pos.immutable(), target);
    }

    public static BlockState removed(LevelChunk chunk, BlockPos pos) {
        Map<BlockPos, BlockState> rows = removed.get(chunk);
        // Gives null both when the chunk has no entries and when the position is absent.
        return rows == null ? null : rows.get(pos);
    }

    public static void forget(LevelChunk chunk, BlockPos pos) {
        Map<BlockPos, BlockState> rows = removed.get(chunk);
        if (rows != null) {
            rows.remove(pos);
        }
    }

    @SubscribeEvent
    public static void sent(ChunkWatchEvent.Sent event) {
        MimicChunk data = event.getChunk().getExistingDataOrNull(JPPAttachments.MIMIC);
        if (data == null) {
            return;
        }

        data.snapshot().forEach((y, section) ->
                PacketDistributor.sendToPlayer(event.getPlayer(), new MimicSectionPayload(event.getLevel().dimension().location(), event.getPos(), y, section)));
    }

    @SubscribeEvent
    public static void flush(ServerTickEvent.Post event) {
        for (Iterator<Map.Entry<LevelChunk, Set<Integer>>> iterator = dirty.entrySet().iterator(); iterator.hasNext(); ) {
            Map.Entry<LevelChunk, Set<Integer>> entry = iterator.next();
            LevelChunk chunk = entry.getKey();
            // Chunks of another server, or of a non-server level, are left in the queue for their
            // own server's tick.
            if (!(chunk.getLevel() instanceof ServerLevel level) || level.getServer() != event.getServer()) {
                continue;
            }

            MimicChunk data = chunk.getExistingDataOrNull(JPPAttachments.MIMIC);
            if (data != null) {
                for (int y : entry.getValue()) {
                    PacketDistributor.sendToPlayersTrackingChunk(level, chunk.getPos(),
                            new MimicSectionPayload(level.dimension().location(), chunk.getPos(), y, data.section(y)));
                }
            }
            // Removed even when the chunk has no attachment, so those queued changes are dropped
            // without a packet.
            iterator.remove();
        }

        removed.keySet().removeIf(chunk -> chunk.getLevel() instanceof ServerLevel level && level.getServer() == event.getServer());
    }

    @SubscribeEvent
    public static void stopped(ServerStoppedEvent event) {
        // Entries for a stopped server are discarded without sending, since no later tick of that
        // server would flush them.
        dirty.keySet().removeIf(chunk -> chunk.getLevel() instanceof ServerLevel level && level.getServer() == event.getServer());
        removed.keySet().removeIf(chunk -> chunk.getLevel() instanceof ServerLevel level && level.getServer() == event.getServer());
    }
}
