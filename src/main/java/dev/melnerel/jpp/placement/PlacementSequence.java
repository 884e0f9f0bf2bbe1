package dev.melnerel.jpp.placement;

import dev.melnerel.jpp.region.TilingMath;

import java.util.Objects;

/**
 * Constant memory cursor that yields the block ops of a repeated paste in a fixed order.
 *
 * <p>The cursor walks every cell of the tiled footprint, Z fastest, then X, then Y. It
 * owns primitive state only and holds no world reference. Each cell's palette index is
 * read from the copy phased to {@code (anchorX, anchorY, anchorZ)}, while the block lands
 * at its own world position.
 *
 * <p>With {@code skipAir} set, cells whose palette index equals {@code airIndex} are
 * scanned but not emitted; {@code airIndex == NO_AIR} disables that culling.
 */
public final class PlacementSequence {

    /** Sentinel {@code airIndex} passed when no palette cell is air so nothing is culled. */
    public static final int NO_AIR = -1;

    /** Receives each block op the cursor walks over. */
    public interface Cell {
        void onCell(int worldX, int worldY, int worldZ, int paletteIndex);
    }

    private final int sizeX;
    private final int sizeY;
    private final int sizeZ;
    private final int repeatX;
    private final int repeatZ;
    private final int originX;
    private final int originY;
    private final int originZ;
    private final int anchorX;
    private final int anchorY;
    private final int anchorZ;
    private final int[] indices;
    private final int airIndex;
    private final boolean skipAir;

    private final long cellsX;
    private final long cellsY;
    private final long cellsZ;
    private final long cellCount;
    private final long totalOps;

    private long cursor;
    private long emitted;

    /**
     * Throws if indices.length does not match sizeX * sizeY * sizeZ or the footprint leaves
     * the addressable world. Repeats below 1 are raised to 1.
     */
    public PlacementSequence(
            int sizeX,
            int sizeY,
            int sizeZ,
            int[] indices,
            int repeatX,
            int repeatZ,
            int originX,
            int originY,
            int originZ,
            int anchorX,
            int anchorY,
            int anchorZ,
            int airIndex,
            boolean skipAir) {
        this.sizeX = TilingMath.requirePeriod(sizeX, "X");
        this.sizeY = TilingMath.requirePeriod(sizeY, "Y");
        this.sizeZ = TilingMath.requirePeriod(sizeZ, "Z");
        this.indices = Objects.requireNonNull(indices, "indices");
        // The long product keeps large sizes from wrapping int and slipping past this check.
        if (indices.length != (long) this.sizeX * this.sizeY * this.sizeZ) {
            throw new IllegalArgumentException("Index array " + indices.length
                    + " does not match region " + this.sizeX + "x" + this.sizeY + "x" + this.sizeZ);
        }
        this.repeatX = Math.max(1, repeatX);
        this.repeatZ = Math.max(1, repeatZ);
        this.originX = originX;
        this.originY = originY;
        this.originZ = originZ;
        this.anchorX = anchorX;
        this.anchorY = anchorY;
        this.anchorZ = anchorZ;
        this.airIndex = airIndex;
        this.skipAir = skipAir;

        // There is no vertical repeat, so the Y extent is one copy tall.
        this.cellsX = (long) this.repeatX * sizeX;
        this.cellsY = sizeY;
        this.cellsZ = (long) this.repeatZ * sizeZ;
        // Every coordinate the cursor derives lies between origin and origin + cells - 1,
        // so bounding each axis here bounds them all.
        checkAxis(originX, originX + cellsX - 1L, "X");
        checkAxis(originY, originY + cellsY - 1L, "Y");
        checkAxis(originZ, originZ + cellsZ - 1L, "Z");
        long periods = (long) this.repeatX * this.repeatZ;
        long volume = (long) sizeX * sizeY * sizeZ;
        // The volume > 0 test avoids dividing by zero. The product is only taken once it is known
        // to fit in a long.
        if (volume > 0 && periods > Long.MAX_VALUE / volume) {
            throw new IllegalArgumentException(
                    "Paste box overflows: " + periods + " x " + volume + " cells");
        }
        this.cellCount = periods * volume;
        this.totalOps = computeTotalOps(periods, volume);
    }

    private static void checkAxis(long start, long end, String axis) {
        // Both ends are inclusive at +/-MAX_WORLD_COORD.
        if (start < -TilingMath.MAX_WORLD_COORD || end > TilingMath.MAX_WORLD_COORD) {
            throw new IllegalArgumentException("Paste box on " + axis + " spans " + start + ".." + end
                    + ", outside the addressable world (+/-30000000)");
        }
    }

    private long computeTotalOps(long periods, long volume) {
        // With culling off, every scanned cell is an op.
        if (!skipAir || airIndex == NO_AIR) {
            return periods * volume;
        }
        // Counts non-air cells in one copy and multiplies by the copy count. A 2x1x2 region with
        // one air cell, repeated 3x3, gives 9 * 3 = 27 ops.
        int nonAir = 0;
        for (int index : indices) {
            if (index != airIndex) {
                nonAir++;
            }
        }
        return periods * nonAir;
    }

    /** Block ops the paste will emit if run to completion. */
    public long total() {
        return totalOps;
    }

    /** Total cells the cursor scans, including air. */
    public long cellCount() {
        return cellCount;
    }

    /** Block ops emitted so far. */
    public long done() {
        return emitted;
    }

    /**
     * The world (x, y, z) of the cell the next scan visits, without advancing.
     * Throws once the sequence is exhausted.
     */
    public int[] nextPosition() {
        if (isExhausted()) {
            throw new IllegalStateException("Sequence exhausted");
        }
        // Z varies fastest, then X, then Y. With cellsZ 4 and cellsX 3, cursor 17 maps to dz 1, dx
        // 1, dy 1.
        long plane = cursor / cellsZ;
        int dx = (int) (plane % cellsX);
        int dy = (int) (plane / cellsX);
        int dz = (int) (cursor % cellsZ);
        return new int[] {originX + dx, originY + dy, originZ + dz};
    }

    /** Block ops still to emit. */
    public long remaining() {
        // Counts ops, not cells; with skipAir the two differ.
        return totalOps - emitted;
    }

    /** True once every cell has been scanned. */
    public boolean isExhausted() {
        return cursor >= cellCount;
    }

    /** True once every block op has been emitted. */
    public boolean isComplete() {
        // With skipAir this can turn true while trailing air cells are still unscanned. Loops that
        // must finish the scan test isExhausted instead.
        return emitted >= totalOps;
    }

    /** Completion in [0, 1], counted in block ops (1 when there are none). */
    public float progress() {
        if (totalOps <= 0L) {
            // No ops, such as an all-air copy with skipAir, reports as done.
            return 1.0F;
        }
        return (float) Math.min(1.0D, (double) emitted / totalOps);
    }

    public int sizeX() {
        return sizeX;
    }

    public int sizeY() {
        return sizeY;
    }

    public int sizeZ() {
        return sizeZ;
    }

    public int repeatX() {
        return repeatX;
    }

    public int repeatZ() {
        return repeatZ;
    }

    public int originX() {
        return originX;
    }

    public int originY() {
        return originY;
    }

    public int originZ() {
        return originZ;
    }

    /** Phase anchor X the palette is read from. */
    public int anchorX() {
        return anchorX;
    }

    /** Phase anchor Y the palette is read from. */
    public int anchorY() {
        return anchorY;
    }

    /** Phase anchor Z the palette is read from. */
    public int anchorZ() {
        return anchorZ;
    }

    public boolean skipAir() {
        return skipAir;
    }

    public long footprintX() {
        return cellsX;
    }

    public long footprintY() {
        return cellsY;
    }

    public long footprintZ() {
        return cellsZ;
    }

    /** Palette index the cursor reads for this cell: the copy phased to the anchor. */
    public int paletteIndexAt(int worldX, int worldY, int worldZ) {
        return TilingMath.tiledPaletteIndex(
                indices, sizeX, sizeY, sizeZ, anchorX, anchorY, anchorZ, worldX, worldY, worldZ);
    }

    /**
     * Scans up to budget cells from the cursor's current position, emitting each non-skipped
     * cell to the sink. Returns the number of cells emitted by this call.
     */
    public int advance(int budget, Cell sink) {
        Objects.requireNonNull(sink, "sink");
        if (budget <= 0) {
            // A non-positive budget neither moves the cursor nor emits anything.
            return 0;
        }
        // Skipped air cells still count as scans, so one call never scans more than budget cells.
        long scanLimit = budget;
        long scans = 0;
        int fired = 0;
        // A call can return 0 without being exhausted when every scanned cell was air, so callers
        // keep calling until isExhausted.
        while (cursor < cellCount && fired < budget && scans < scanLimit) {
            scans++;
            // The cursor moves before the air skip and before the sink runs, so no cell is
            // revisited. That includes a cell whose sink call throws.
            long index = cursor++;
            long rest = index % cellsZ;
            long plane = index / cellsZ;
            int z = (int) rest;
            int x = (int) (plane % cellsX);
            int y = (int) (plane / cellsX);
            int worldX = originX + x;
            int worldY = originY + y;
            int worldZ = originZ + z;
            // The palette is read from the anchor-phased copy, not from the cell's offset within
            // the footprint.
            int paletteIndex = paletteIndexAt(worldX, worldY, worldZ);
            if (skipAir && paletteIndex == airIndex) {
                continue;
            }
            sink.onCell(worldX, worldY, worldZ, paletteIndex);
            fired++;
        }
        // If the sink throws, this is skipped and cells fired earlier in the call are not counted
        // in emitted.
        emitted += fired;
        return fired;
    }

    /** Runs every remaining block op immediately. */
    public long advanceAll(Cell sink) {
        long fired = 0;
        while (!isExhausted()) {
            // Each call scans at most Integer.MAX_VALUE cells, so larger boxes loop. Every call on
            // a non-exhausted cursor scans at least one cell, so the loop ends.
            fired += advance(Integer.MAX_VALUE, sink);
        }
        return fired;
    }

    @Override
    public String toString() {
        return "PlacementSequence[" + repeatX + "x" + repeatZ + " of " + sizeX + "x" + sizeY + "x"
                + sizeZ + " origin=(" + originX + "," + originY + "," + originZ + ") total=" + totalOps
                + " skipAir=" + skipAir + "]";
    }
}
