package dev.melnerel.jpp.chunk;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.locks.LockSupport;

import net.minecraft.server.level.ChunkHolder;
import net.minecraft.server.level.ServerChunkCache;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.TicketType;
import net.minecraft.world.level.ChunkPos;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * Releases 3x3 region-ticket windows. A window whose chunks are not yet
 * ready for saving is retired and its tickets are removed only once it has
 * {@link #settled settled}, either at the end of a server tick or, at the
 * latest, while the server is stopping.
 */
@EventBusSubscriber(modid = "justplatformplacer")
public final class ChunkTickets {
    /**
     * One retired window: the ticket type and owner it was added with, and its center chunk.
     */
    private record Retired(ServerLevel level, TicketType<UUID> type, UUID owner, ChunkPos center) {
    }

    /**
     * Holds windows from every level and server; each handler filters by level or server before
     * acting.
     */
    private static final ArrayList<Retired> RETIRED = new ArrayList<>();

    private ChunkTickets() {
    }

    /**
     * A chunk is ready when its holder is visible, has no generation in
     * flight, and the chunk is loaded at full status.
     */
    public static boolean ready(ServerLevel level, int x, int z) {
        // Reads loaded state only. getChunkNow returns null rather than loading or generating the
        // chunk.
        ChunkHolder holder = level.getChunkSource().chunkMap
                .getVisibleChunkIfPresent(ChunkPos.asLong(x, z));
        return holder != null && holder.getGenerationRefCount() == 0
                && level.getChunkSource().getChunkNow(x, z) != null;
    }

    private static boolean settled(Retired lease) {
        // Covers the center and its eight neighbours. A chunk with no visible holder counts as
        // settled.
        for (int x = lease.center.x - 1; x <= lease.center.x + 1; x++) {
            for (int z = lease.center.z - 1; z <= lease.center.z + 1; z++) {
                ChunkHolder holder = lease.level.getChunkSource().chunkMap
                        .getVisibleChunkIfPresent(ChunkPos.asLong(x, z));
                if (holder != null && !holder.isReadyForSaving()) {
                    return false;
                }
            }
        }
        return true;
    }

    private static void remove(Retired lease) {
        for (int x = lease.center.x - 1; x <= lease.center.x + 1; x++) {
            for (int z = lease.center.z - 1; z <= lease.center.z + 1; z++) {
                // Type, distance 0 and owner must match the values the tickets were added with, or
                // nothing is removed.
                lease.level.getChunkSource().removeRegionTicket(
                        lease.type, new ChunkPos(x, z), 0, lease.owner);
            }
        }
    }

    /**
     * Release a region-ticket window now if it has settled, otherwise retire
     * it until it does.
     */
    public static void release(ServerLevel level, TicketType<UUID> type,
                               UUID owner, ChunkPos center) {
        Retired lease = new Retired(level, type, owner, center);
        // A window that has already settled is released at once and never enters the list.
        if (settled(lease)) {
            remove(lease);
        } else {
            RETIRED.add(lease);
        }
    }

    /** Number of retired windows of {@code level} not yet released. */
    public static long pendingWindows(ServerLevel level) {
        // Levels are matched by identity.
        return RETIRED.stream().filter(lease -> lease.level == level).count();
    }

    /** Release retired windows of this server that have settled by the end of the tick. */
    @SubscribeEvent
    public static void tick(ServerTickEvent.Post event) {
        // Windows that belong to another server are kept untouched.
        RETIRED.removeIf(lease -> {
            if (lease.level.getServer() == event.getServer() && settled(lease)) {
                remove(lease);
                return true;
            }
            return false;
        });
    }

    /**
     * On server stop, drive each retired window of this server until it
     * settles by running pending generation and chunk tasks, then remove
     * its tickets.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void stopping(ServerStoppingEvent event) {
        // Iterates a snapshot because RETIRED.remove inside the loop would otherwise break
        // iteration.
        for (Retired lease : List.copyOf(RETIRED)) {
            if (lease.level.getServer() != event.getServer()) {
                continue;
            }
            // Blocks until the window settles, with no timeout. It runs generation tasks and one
            // queued chunk task per pass, and parks for 1 ms only when no task ran.
            while (!settled(lease)) {
                ServerChunkCache source = lease.level.getChunkSource();
                source.chunkMap.runGenerationTasks();
                if (!source.pollTask()) {
                    LockSupport.parkNanos(1_000_000L);
                }
            }
            remove(lease);
            // Removes the first equal entry; duplicate records of the same window are handled one
            // per pass.
            RETIRED.remove(lease);
        }
    }
}
