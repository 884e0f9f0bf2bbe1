package dev.melnerel.jpp.placement;

import dev.melnerel.jpp.region.TilingMath;

import java.util.Objects;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;

/**
 * Where a pattern lays on the ground, derived from where the placer sits.
 *
 * <p>The anchor fixes the repeat at its own column. A small integer nudge slides
 * the whole pattern around that block, capped per axis.
 */
public final class OriginResolver {

    /** A pattern may slide at most this many blocks from its anchor column. */
    public static final int MAX_ORIGIN_OFFSET = 16;
    /**
     * clampRepeat raises any cap below this to it, so a cap of 0 or less still allows one copy.
     */
    public static final int MIN_REPEAT = 1;
    /**
     * Cap used by PlacementJob.create when the caller passes none.
     */
    public static final int DEFAULT_MAX_REPEAT = 4096;

    private OriginResolver() {
    }

    /** The block directly below the placer, the pattern's default column. */
    public static BlockPos defaultOrigin(BlockPos placerPos) {
        Objects.requireNonNull(placerPos, "placerPos");
        return placerPos.below();
    }

    /** Clamps a relative offset to +/-MAX_ORIGIN_OFFSET on each axis. */
    public static Vec3i clampOffset(Vec3i offset) {
        // Each axis is clamped on its own: (20, -3, -40) becomes (16, -3, -16).
        return new Vec3i(
                clampOffsetAxis(offset.getX()),
                clampOffsetAxis(offset.getY()),
                clampOffsetAxis(offset.getZ()));
    }

    public static int clampOffsetAxis(int offset) {
        return TilingMath.clampSigned(offset, MAX_ORIGIN_OFFSET);
    }

    public static int clampRepeat(int repeat, int maxRepeat) {
        return TilingMath.clampRepeat(repeat, Math.max(MIN_REPEAT, maxRepeat));
    }

    /**
     * Checks that the tiled footprint, from the origin through its far corner,
     * fits inside the world.
     */
    public static void checkFootprint(
            int originX,
            int originY,
            int originZ,
            long footprintX,
            long footprintZ,
            int heightY) {
        // The far corner is inclusive, hence the -1, and is computed in long so a large footprint
        // cannot wrap int. Origin X 10 with footprint 32 ends at 41.
        TilingMath.checkWorldFits(
                originX,
                originY,
                originZ,
                originX + footprintX - 1L,
                (long) originY + heightY - 1L,
                originZ + footprintZ - 1L);
    }
}
