/*
 * Counts, in bounded steps, the blocks a placement job would consume, then asks the item source
 * how much of each it holds. advance runs two phases that share the demand map. The first is a
 * counting phase: a flat walk of the region snapshot for destructive planters, or otherwise a
 * chunk-by-chunk walk of the footprint that reads the world through the writer. The second is an
 * inventory phase that queries the source once per demand entry and records shortfalls. Callers
 * repeat advance until it returns true, check waiting() after a false return and finally call
 * release().
 */
package dev.melnerel.jpp.execution;

import dev.melnerel.jpp.compat.ItemSource;
import dev.melnerel.jpp.placement.PlacementJob;
import dev.melnerel.jpp.placement.PlacementSequence;
import dev.melnerel.jpp.region.RegionSnapshot;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The {@link MaterialCheck} for block placements. Destructive jobs
 * count every snapshot cell once per repeat, minus the protected cell;
 * other jobs count only the cells that still need a write, chunk by
 * chunk. The summed demand is then checked against the item source.
 */
public final class MaterialCheckImpl implements MaterialCheck<BlockState> {
    private record Demand(BlockState state, long count) {}

    private final PlacementJob job;
    private final RegionSnapshot region;
    private final LevelPlacementWriter world;
    private final ItemSource source;
    private final BlockPos protectedPos;
    private final ChunkSweep chunks;
    /**
     * Keyed by item, so states whose blocks map to the same item merge into one entry. Blocks
     * without an item are keyed by the block itself. Insertion order fixes the order in which the
     * inventory phase visits entries.
     */
    private final Map<Object, Demand> demand = new LinkedHashMap<>();
    private final List<MaterialCheck.Need<BlockState>> missing = new ArrayList<>();
    /**
     * In the destructive walk this is the flat snapshot index; otherwise it is the cell index
     * within the current chunk's stack of layers.
     */
    private long cursor;
    private long done;
    private boolean counted;
    private boolean waiting;
    private Iterator<Demand> inventory;

    public MaterialCheckImpl(PlacementJob job, RegionSnapshot region, LevelPlacementWriter world,
                             ItemSource source, BlockPos protectedPos) {
        this.job = job;
        this.region = region;
        this.world = world;
        this.source = source;
        this.protectedPos = protectedPos;

        PlacementSequence sequence = job.sequence();
        this.chunks = new ChunkSweep(sequence.originX(), sequence.originZ(), sequence.footprintX(), sequence.footprintZ());
    }

    private void add(BlockState state, long count) {
        if (state.isAir() || count == 0L) {
            return;
        }

        Object key = state.getBlock().asItem() == Items.AIR ? state.getBlock() : state.getBlock().asItem();

        // The entry keeps the most recently added state. A negative count can cancel an entry, and
        // a total of zero removes it rather than storing a zero demand.
        this.demand.compute(key, (ignored, old) -> {
            long total = Math.addExact(old == null ? 0L : old.count(), count);
            return total == 0L ? null : new Demand(state, total);
        });
    }

    @Override
    public boolean advance(int budget, BooleanSupplier mayContinue) {
        this.waiting = false;

        while (budget-- > 0 && mayContinue.getAsBoolean()) {
            if (!this.counted) {
                PlacementSequence sequence = this.job.sequence();

                if (this.job.planter().destructive()) {
                    long volume = (long) this.region.sizeX() * this.region.sizeY() * this.region.sizeZ();

                    if (this.cursor < volume) {
                        // Decodes the flat index with z varying fastest, then x, then y. With
                        // sizeX 2 and sizeZ 3, index 7 gives z 1, rest 2, x 0 and y 1.
                        long rest = this.cursor++;

                        int z = (int) (rest % region.sizeZ());
                        rest /= region.sizeZ();

                        int x = (int) (rest % region.sizeX());
                        int y = (int) (rest / region.sizeX());

                        // Destructive jobs count only from the snapshot,
                        // one copy per repeat.
                        this.add(this.region.paletteState(this.region.paletteIndexAt(x, y, z)),
                                (long) sequence.repeatX() * sequence.repeatZ());

                        done++;
                        continue;
                    }

                    // The protected cell is never written, so its target is not needed.
                    if (this.protectedPos.getX() >= sequence.originX()
                            && this.protectedPos.getX() < sequence.originX() + sequence.footprintX()
                            && this.protectedPos.getZ() >= sequence.originZ()
                            && this.protectedPos.getZ() < sequence.originZ() + sequence.footprintZ()
                            && this.protectedPos.getY() >= sequence.originY()
                            && this.protectedPos.getY() < sequence.originY() + sequence.footprintY()) {
                        // Takes away one unit for the protected cell's target. This branch
                        // consumes a loop step and then falls through to the phase switch, so it
                        // runs once.
                        this.add(this.region.paletteState(
                                sequence.paletteIndexAt(this.protectedPos.getX(), this.protectedPos.getY(), this.protectedPos.getZ())), -1L);
                    }
                } else if (!this.chunks.finished()) {
                    // Covers one layer of the chunk's clipped rectangle, then moves up a layer.
                    // With width 4 and depth 3, cursor 13 gives layer 1 and inChunk 1, so x offset
                    // 1 and z offset 0.
                    long inChunk = this.cursor % chunks.columns();
                    int y = sequence.originY() + (int) (this.cursor / chunks.columns());

                    BlockPos pos = new BlockPos(
                            chunks.x() + (int) (inChunk % chunks.width()), y,
                            chunks.z() + (int) (inChunk / chunks.width()));

                    BlockState state = this.region.paletteState(
                            sequence.paletteIndexAt(pos.getX(), y, pos.getZ()));

                    // Air adds no demand, so an air cell never needs its chunk loaded.
                    if (!state.isAir()) {
                        // The existing occupant is read from the world,
                        // so the check waits for its chunk instead of
                        // skipping the demand.
                        if (!this.world.prepareChunk(chunks.chunkX(), chunks.chunkZ())) {
                            this.waiting = true;
                            // The cursor is left unchanged, so the same cell is retried on the
                            // next advance.
                            return false;
                        }

                        // The target is passed as both write state and target, so with a mimic
                        // factory an existing mimic counts as satisfied. The protected cell
                        // reports no write and adds nothing.
                        if (this.world.needsWrite(pos, state, state)) {
                            this.add(state, 1L);
                        }
                    }

                    this.cursor++;
                    this.done++;

                    // The chunk is done once every column has been visited on all footprintY
                    // layers.
                    if (this.cursor >= chunks.columns() * sequence.footprintY()) {
                        // A finished chunk releases its window before
                        // the next one is prepared.
                        this.world.releaseChunks();
                        chunks.advance();
                        this.cursor = 0L;
                    }

                    continue;
                }

                // Taking the iterator here is safe because counting is over and no further adds
                // change the map. Chunk tickets are dropped because the inventory phase does not
                // read the world.
                this.counted = true;
                this.inventory = this.demand.values().iterator();
                this.world.releaseChunks();
            }

            if (!this.inventory.hasNext()) {
                return true;
            }

            // The source may need to get ready before it can be queried.
            if (!this.source.prepare()) {
                this.waiting = true;
                return false;
            }

            if (!this.inventory.hasNext()) {
                return true;
            }

            Demand want = this.inventory.next();
            // Blocks without an item cannot be drawn from the source, so they report zero
            // available and the whole count as missing.
            long available = want.state().getBlock().asItem() == Items.AIR
                    ? 0L
                    : this.source.available(ItemStackDrawers.itemOf(want.state()), want.count());

            if (available < want.count()) {
                this.missing.add(new MaterialCheck.Need<>(want.state(), want.count(), available));
            }

            this.done++;
        }

        // Reached when the budget or mayContinue stops the loop; this is true only after every
        // demand entry has been queried.
        return this.counted && !this.inventory.hasNext();
    }

    @Override
    public List<MaterialCheck.Need<BlockState>> shortages() {
        return List.copyOf(this.missing);
    }

    @Override
    public void release() {
        this.source.release();
    }

    @Override
    public boolean waiting() {
        return this.waiting;
    }

    @Override
    public long done() {
        return this.done;
    }

    @Override
    public long total() {
        // The total grows as demand entries appear during counting, so done/total can shift until
        // counting ends.
        long scan = this.job.planter().destructive()
                ? (long) this.region.sizeX() * this.region.sizeY() * this.region.sizeZ()
                : this.job.sequence().cellCount();

        return scan + this.demand.size();
    }
}
