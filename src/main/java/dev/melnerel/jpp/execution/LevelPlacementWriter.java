package dev.melnerel.jpp.execution;

import dev.melnerel.jpp.chunk.ChunkTickets;

import java.util.Objects;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.TicketType;
import net.minecraft.world.Container;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;

/**
 * Applies placements to a ServerLevel and reads cells for scans. It never changes the protected
 * position. It keeps a 3x3 chunk window ticketed and counts what it did.
 */
public final class LevelPlacementWriter implements PlacementCore.Writer<BlockPos, BlockState>,
        PlacementSession.World<BlockPos, BlockState> {
    private static final BlockState AIR = Blocks.AIR.defaultBlockState();
    private static final BlockState BEDROCK = Blocks.BEDROCK.defaultBlockState();

    private final ServerLevel level;
    @Nullable
    private final MimicPlacementFactory mimic;
    @Nullable
    private final BlockPos protectedPos;
    @Nullable
    private LevelChunk scanChunk;

    /**
     * Tickets are keyed by owner UUID, so each window's tickets can be released as a group.
     */
    private static final TicketType<UUID> LOAD_TICKET = TicketType.create("jpp_work", UUID::compareTo);

    private UUID ticketOwner = UUID.randomUUID();
    @Nullable
    private ChunkPos window;

    /**
     * Cells the scan dismissed in bulk inside all-air sections.
     */
    private long airSkippedCells;
    /**
     * Chunk fetches the scan performed.
     */
    private long scanChunkLookups;

    private long writtenCells;
    private long removedCells;
    private long restoredCells;
    /**
     * Operations refused at the protected position, both removals and
     * writes.
     */
    private long protectedSkips;

    public LevelPlacementWriter(ServerLevel level, @Nullable MimicPlacementFactory mimic, @Nullable BlockPos protectedPos) {
        this.level = Objects.requireNonNull(level, "level");
        this.mimic = mimic;
        this.protectedPos = protectedPos;
    }

    /**
     * A cell needs no write when it is protected, should be air and
     * already is, or already holds the write state (or, with a mimic
     * factory, already mimics the target).
     */
    @Override
    public boolean needsWrite(BlockPos pos, BlockState writeState, BlockState target) {
        // The protected cell never needs a write, so it is never counted as demand or written.
        if (isProtected(pos)) {
            return false;
        }

        // Read through the level, not through the cached scan chunk.
        BlockState current = level.getBlockState(pos);

        if (target.isAir()) {
            // An air target needs work only when something occupies the cell.
            return !current.isAir();
        } else if (this.mimic != null) {
            // With a mimic factory, the factory's recognition replaces the plain equality test
            // against writeState.
            return !this.mimic.alreadyMimics(pos, current, target);
        }

        return !current.equals(writeState);
    }

    /**
     * Air targets are removed; otherwise the write state is placed and,
     * when it stands in for a different target, the mimic factory is
     * told about the target.
     */
    @Override
    public void write(BlockPos pos, BlockState writeState, BlockState target) {
        // Air targets go through voidRemove, which checks protection and counts a removal, not a
        // write.
        if (target.isAir()) {
            voidRemove(pos);
            return;
        }

        // For non-air targets, write itself does not test the protected position. Only needsWrite
        // filters it.
        level.setBlock(pos, writeState, Block.UPDATE_ALL);
        writtenCells++;

        // Notified only when the placed state stands in for a different target.
        if (this.mimic != null && !writeState.equals(target)) {
            this.mimic.onMimicPlaced(pos, target);
        }
    }

    @Override
    public BlockPos posAt(int x, int y, int z) {
        return new BlockPos(x, y, z);
    }

    @Override
    public BlockState stateAt(BlockPos pos) {
        // The cell's chunk must already be loaded, otherwise scanChunk throws.
        return scanChunk(pos).getBlockState(pos);
    }

    /**
     * Keeps the 3x3 chunk region around the given chunk ticketed and
     * reports whether all of it is ready. Moving the window releases
     * the previous tickets first.
     */
    @Override
    public boolean prepareChunk(int chunkX, int chunkZ) {
        ChunkPos next = new ChunkPos(chunkX, chunkZ);

        // For the same window, the tickets are kept and only readiness is checked again.
        if (!next.equals(this.window)) {
            // Releasing first keeps at most nine tickets held at once.
            releaseChunks();
            this.window = next;
            // A fresh owner keeps the new tickets apart from the ones just released.
            this.ticketOwner = UUID.randomUUID();

            for (int ox = -1; ox <= 1; ++ox) {
                for (int oz = -1; oz <= 1; ++oz) {
                    this.level.getChunkSource()
                            .addRegionTicket(LOAD_TICKET, new ChunkPos(chunkX + ox, chunkZ + oz), 0, this.ticketOwner);
                }
            }
        }

        for (int ox = -1; ox <= 1; ++ox) {
            for (int oz = -1; oz <= 1; ++oz) {
                // Returns false until all nine chunks are ready, and the caller asks again. This
                // check runs on every call, even when the window has not moved.
                if (!ChunkTickets.ready(this.level, chunkX + ox, chunkZ + oz)) {
                    return false;
                }
            }
        }

        return true;
    }

    @Override
    public void releaseChunks() {
        if (this.window != null) {
            ChunkTickets.release(this.level, LOAD_TICKET, this.ticketOwner, this.window);
            this.window = null;
            // The cached scan chunk is dropped together with the window it came from.
            this.scanChunk = null;
        }
    }

    public int activeTicketCount() {
        // Nine tickets for the 3x3 window.
        return this.window == null ? 0 : 9;
    }

    /**
     * Drops the cached scan chunk at the start of a tick.
     */
    @Override
    public void beginScanTick() {
        // Stops a chunk fetched in an earlier tick from being reused.
        this.scanChunk = null;
    }

    /**
     * Number of cells from pos up to the end of its section, at most
     * maxCells, that may be skipped because the section holds only air.
     */
    @Override
    public int emptyRun(BlockPos pos, int maxCells) {
        // In a debug level, nothing is skipped in bulk.
        if (level.isDebug()) {
            return 0;
        }

        LevelChunk chunk = scanChunk(pos);
        int sectionIndex = chunk.getSectionIndex(pos.getY());
        if (!chunk.getSection(sectionIndex).hasOnlyAir()) {
            return 0;
        }

        // y & 15 is the offset inside the 16-tall section, and it also works for negative y. For y
        // = -3 the offset is 13, so cells 13 to 15 give a run of 3.
        int count = Math.min(maxCells, 16 - (pos.getY() & 15));
        airSkippedCells += count;

        return count;
    }

    private LevelChunk scanChunk(BlockPos pos) {
        // >> 4 divides by 16 with floor, so negative coordinates map to the correct chunk.
        int cx = pos.getX() >> 4;
        int cz = pos.getZ() >> 4;

        if (this.scanChunk == null || this.scanChunk.getPos().x != cx || this.scanChunk.getPos().z != cz) {
            // getChunkNow does not load anything. It returns null for a chunk that is not loaded.
            this.scanChunk = level.getChunkSource().getChunkNow(cx, cz);

            if (this.scanChunk == null) {
                // A chunk missing here is a broken invariant, not a state to wait on.
                throw new IllegalStateException("Chunk was not admitted: " + cx + "," + cz);
            }

            // Only real fetches are counted, not cache hits.
            scanChunkLookups++;
        }

        return this.scanChunk;
    }

    public long airSkippedCells() {
        return airSkippedCells;
    }

    public long scanChunkLookups() {
        return scanChunkLookups;
    }

    @Override
    public boolean isAir(BlockState state) {
        return state.isAir();
    }

    /**
     * Classifies a state for bedrock planning: empty, vanilla bedrock
     * or anything else.
     */
    @Override
    public int bedrockCode(BlockState state) {
        if (state.isAir()) {
            return BedrockPlan.CODE_EMPTY;
        }

        return state.is(Blocks.BEDROCK) ? BedrockPlan.CODE_BEDROCK : BedrockPlan.CODE_OTHER;
    }

    @Override
    public BlockState realBedrock() {
        return BEDROCK;
    }

    /**
     * Removes the block at pos unless it is protected. A container's
     * contents are voided before the removal; cells holding fluid are
     * set to air directly.
     */
    @Override
    public void voidRemove(BlockPos pos) {
        if (isProtected(pos)) {
            protectedSkips++;
            return;
        }

        // Read through the scan cache, so the chunk must be loaded here too.
        BlockState current = stateAt(pos);

        // Emptied before removal, so the contents are voided and not left in the world.
        if (current.hasBlockEntity() && level.getBlockEntity(pos) instanceof Container container) {
            container.clearContent();
        }

        // removeBlock leaves a cell's fluid behind, so cells holding fluid are set to air
        // explicitly.
        if (current.getFluidState().isEmpty()) {
            level.removeBlock(pos, false);
        } else {
            level.setBlock(pos, AIR, Block.UPDATE_ALL);
        }

        removedCells++;
    }

    @Override
    public void writeRealBlock(BlockPos pos, BlockState state) {
        if (isProtected(pos)) {
            protectedSkips++;
            return;
        }

        level.setBlock(pos, state, Block.UPDATE_ALL);
        restoredCells++;
    }

    private boolean isProtected(@Nullable BlockPos pos) {
        // A null position is never protected.
        return protectedPos != null && pos != null && protectedPos.equals(pos);
    }

    public long writtenCells() {
        return writtenCells;
    }

    public long removedCells() {
        return removedCells;
    }

    public long restoredCells() {
        return restoredCells;
    }

    public long protectedSkips() {
        return protectedSkips;
    }

    public ServerLevel level() {
        return level;
    }
}
