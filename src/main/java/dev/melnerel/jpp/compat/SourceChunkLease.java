package dev.melnerel.jpp.compat;

import dev.melnerel.jpp.chunk.ChunkTickets;

import java.util.UUID;

import net.minecraft.core.GlobalPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.TicketType;
import net.minecraft.world.level.ChunkPos;

/**
 * Holds region tickets on the 3x3 chunks around a source position while this lease is prepared.
 */
public final class SourceChunkLease {

    private static final TicketType<UUID> TYPE = TicketType.create("jpp_source", UUID::compareTo);

    /**
     * Regenerated whenever tickets are re-added, so the new set never shares a key with the one
     * just released.
     */
    private UUID owner = UUID.randomUUID();
    private final GlobalPos pos;
    private final LevelResolver levels;
    private ServerLevel held;

    public SourceChunkLease(GlobalPos pos, LevelResolver levels) {
        this.pos = pos;
        this.levels = levels;
    }

    /**
     * Returns false until every chunk around the source is ready; returns true when the dimension cannot be resolved.
     */
    public boolean prepare() {
        ServerLevel level = levels.resolve(pos.dimension());
        if (level == null) {
            // Tickets on a dimension that no longer resolves are dropped, and the caller still
            // proceeds.
            release();
            return true;
        }
        ChunkPos center = new ChunkPos(pos.pos());
        // Tickets are added once per level instance; later calls only poll readiness.
        if (held != level) {
            release();
            held = level;
            owner = UUID.randomUUID();
            // The 3x3 area is center ±1 chunk, e.g. center (4, -2) covers x 3..5 and z -3..-1.
            for (int x = center.x - 1; x <= center.x + 1; x++) {
                for (int z = center.z - 1; z <= center.z + 1; z++) {
                    held.getChunkSource().addRegionTicket(TYPE, new ChunkPos(x, z), 0, owner);
                }
            }
        }
        for (int x = center.x - 1; x <= center.x + 1; x++) {
            for (int z = center.z - 1; z <= center.z + 1; z++) {
                if (!ChunkTickets.ready(held, x, z)) {
                    return false;
                }
            }
        }
        return true;
    }

    /** Releases the tickets held by this lease. */
    public void release() {
        // Safe to call repeatedly; it does nothing when no tickets are held.
        if (held == null) {
            return;
        }
        ChunkPos center = new ChunkPos(pos.pos());
        ChunkTickets.release(held, TYPE, owner, center);
        held = null;
    }
}
