package dev.melnerel.jpp.placement;

import dev.melnerel.jpp.region.RegionSnapshot;

import java.util.Objects;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;

/**
 * One paste, fully resolved: which snapshot, the anchor column, the integer
 * repeat counts, the relative origin offset, the facing, and the {@link Planter}
 * and {@link Materialize} toggles in force.
 */
public record PlacementJob(
        RegionSnapshot snapshot,
        BlockPos anchor,
        int repeatX,
        int repeatZ,
        Vec3i originOffset,
        Planter planter,
        Materialize materialize,
        PasteFacing facing) {

    /**
     * Keeps callers without a facing on SOUTH, which is zero quarter turns.
     */
    public PlacementJob(RegionSnapshot snapshot, BlockPos anchor, int repeatX, int repeatZ,
            Vec3i originOffset, Planter planter, Materialize materialize) {
        this(snapshot, anchor, repeatX, repeatZ, originOffset, planter, materialize, PasteFacing.SOUTH);
    }

    /** Rotates the snapshot, clamps repeats and offset, and checks the footprint fits the world. */
    public PlacementJob {
        Objects.requireNonNull(snapshot, "snapshot");
        Objects.requireNonNull(anchor, "anchor");
        Objects.requireNonNull(originOffset, "originOffset");
        Objects.requireNonNull(planter, "planter");
        Objects.requireNonNull(materialize, "materialize");
        Objects.requireNonNull(facing, "facing");
        // The stored snapshot is rotated into world space, so its sizes are world sizes.
        snapshot = snapshot.rotated(facing.quarterTurns());
        // Repeats are only floored here. The caps come from create and atPlacer through
        // clampRepeat.
        repeatX = Math.max(1, repeatX);
        repeatZ = Math.max(1, repeatZ);
        originOffset = OriginResolver.clampOffset(originOffset);
        // A quarter-turned facing swaps which repeat runs along world X and world Z.
        long footprintX = (long) (facing.swapsAxes() ? repeatZ : repeatX) * snapshot.sizeX();
        long footprintZ = (long) (facing.swapsAxes() ? repeatX : repeatZ) * snapshot.sizeZ();
        BlockPos origin = originOf(anchor, originOffset, facing, footprintX, footprintZ);
        // Runs in the constructor, so no job can exist, however it is built, whose footprint
        // leaves the world.
        OriginResolver.checkFootprint(origin.getX(), origin.getY(), origin.getZ(),
                footprintX, footprintZ, snapshot.sizeY());
    }

    /** Validated factory: clamps repeats to maxRepeat. */
    public static PlacementJob create(
            RegionSnapshot snapshot,
            BlockPos anchor,
            int repeatX,
            int repeatZ,
            Vec3i originOffset,
            Planter planter,
            Materialize materialize,
            int maxRepeat) {
        // Uses the seven-argument constructor, so these jobs always face SOUTH.
        return new PlacementJob(
                snapshot,
                anchor,
                OriginResolver.clampRepeat(repeatX, maxRepeat),
                OriginResolver.clampRepeat(repeatZ, maxRepeat),
                originOffset,
                planter,
                materialize);
    }

    public static PlacementJob create(
            RegionSnapshot snapshot,
            BlockPos anchor,
            int repeatX,
            int repeatZ,
            Vec3i originOffset,
            Planter planter,
            Materialize materialize) {
        return create(snapshot, anchor, repeatX, repeatZ, originOffset, planter, materialize,
                OriginResolver.DEFAULT_MAX_REPEAT);
    }

    /** Default-origin factory: lays the pattern on the block below the placer. */
    public static PlacementJob atPlacer(
            RegionSnapshot snapshot,
            BlockPos placerPos,
            int repeatX,
            int repeatZ,
            Vec3i originOffset,
            Planter planter,
            Materialize materialize,
            int maxRepeat) {
        return create(snapshot, OriginResolver.defaultOrigin(placerPos),
                repeatX, repeatZ, originOffset, planter, materialize, maxRepeat);
    }

    /** Default-origin factory pinned to a specific facing. */
    public static PlacementJob atPlacer(
            RegionSnapshot snapshot,
            BlockPos placerPos,
            int repeatX,
            int repeatZ,
            Vec3i originOffset,
            Planter planter,
            Materialize materialize,
            int maxRepeat,
            PasteFacing facing) {
        // Goes straight to the canonical constructor so the given facing is kept.
        return new PlacementJob(
                snapshot,
                OriginResolver.defaultOrigin(placerPos),
                OriginResolver.clampRepeat(repeatX, maxRepeat),
                OriginResolver.clampRepeat(repeatZ, maxRepeat),
                originOffset,
                planter,
                materialize,
                facing);
    }

    /** Repeat along world X once facing is applied (snapshot already rotated). */
    private int worldRepeatX() {
        return facing.swapsAxes() ? repeatZ : repeatX;
    }

    private int worldRepeatZ() {
        return facing.swapsAxes() ? repeatX : repeatZ;
    }

    private long footprintX() {
        return (long) worldRepeatX() * snapshot.sizeX();
    }

    private long footprintZ() {
        return (long) worldRepeatZ() * snapshot.sizeZ();
    }

    /**
     * The point the tiled palette is phased to: the anchor shifted by the facing's
     * min corner of a single copy. Y never shifts.
     */
    public BlockPos phaseAnchor() {
        // Uses one copy's size, not the footprint, and leaves out originOffset. The tiling
        // therefore stays aligned to the anchor column while the offset only moves which cells are
        // covered. NORTH with sizeX 5 phases at anchor X - 4.
        return anchor.offset(Math.toIntExact(facing.minX(snapshot.sizeX())), 0,
                Math.toIntExact(facing.minZ(snapshot.sizeZ())));
    }

    /** Minimum world corner of the whole tiled footprint. */
    public BlockPos placementOrigin() {
        return originOf(anchor, originOffset, facing, footprintX(), footprintZ());
    }

    /**
     * Min corner of a {@code width x depth} footprint placed at the anchor plus offset.
     * Horizontal coordinates are computed in long arithmetic and converted with
     * {@link Math#toIntExact}, which throws on overflow; Y uses {@link Math#addExact}.
     */
    private static BlockPos originOf(BlockPos anchor, Vec3i offset, PasteFacing facing,
            long width, long depth) {
        // Anchor X 100, offset 2 and WEST with width 10 give min X 93. toIntExact and addExact
        // throw instead of wrapping.
        return new BlockPos(
                Math.toIntExact((long) anchor.getX() + offset.getX() + facing.minX(width)),
                Math.addExact(anchor.getY(), offset.getY()),
                Math.toIntExact((long) anchor.getZ() + offset.getZ() + facing.minZ(depth)));
    }

    public BlockPos worldMax() {
        BlockPos origin = placementOrigin();
        // Inclusive far corner. It is recomputed from placementOrigin on each call.
        return new BlockPos(
                Math.toIntExact(origin.getX() + footprintX() - 1L),
                Math.toIntExact((long) origin.getY() + snapshot.sizeY() - 1L),
                Math.toIntExact(origin.getZ() + footprintZ() - 1L));
    }

    public boolean insideBuildHeight(int minBuildHeight, int maxBuildHeightExclusive) {
        int lo = placementOrigin().getY();
        int hi = worldMax().getY();
        // Low bound inclusive, high bound exclusive.
        return lo >= minBuildHeight && hi < maxBuildHeightExclusive;
    }

    public boolean skipAir() {
        return planter.skipAir();
    }

    /** Total cells the repeat covers, air included. */
    public long coveredCells() {
        // repeatX * repeatZ is the same product whichever axis is swapped, so this equals the
        // world footprint volume.
        return (long) repeatX * snapshot.sizeX() * snapshot.sizeY()
                * repeatZ * snapshot.sizeZ();
    }

    /** Block ops the paste will emit, air-skipped when the planter says so. */
    public long totalOps() {
        long loopCount = (long) repeatX * repeatZ;
        // Computed from the snapshot without building a sequence. PlacementSequence.total() counts
        // the same ops from its own index scan.
        return skipAir() ? loopCount * snapshot.blockCount() : loopCount * snapshot.volume();
    }

    /** Builds the constant-memory walker that fires this paste's block ops in order. */
    public PlacementSequence sequence() {
        BlockPos placementOrigin = placementOrigin();
        BlockPos phaseAnchor = phaseAnchor();
        // World-axis repeats are passed, and the sequence revalidates the box. Anchor Y omits the
        // offset, so a vertical nudge moves the blocks but not the palette phase.
        return new PlacementSequence(
                snapshot.sizeX(),
                snapshot.sizeY(),
                snapshot.sizeZ(),
                snapshot.copyIndices(),
                worldRepeatX(),
                worldRepeatZ(),
                placementOrigin.getX(),
                placementOrigin.getY(),
                placementOrigin.getZ(),
                phaseAnchor.getX(),
                anchor.getY(),
                phaseAnchor.getZ(),
                snapshot.airPaletteIndex(),
                skipAir());
    }

    public BlockPos localOf(BlockPos worldPos) {
        // Uses the same phase anchor the sequence reads indices from, so local positions agree
        // with what was placed.
        return snapshot.localOfTiled(phaseAnchor(), worldPos);
    }
}
