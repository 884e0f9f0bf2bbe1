package dev.melnerel.jpp.region;

/**
 * Modulo-tiling coordinate math over a Region box size L: {@code localAxis = floorMod(world
 * - anchor_min, L)} per axis, broadcasting a periodic pattern. Pure {@code int} arithmetic, no
 * allocations.
 *
 * <p>All indexing is Y-major ({@code (y * sizeX + x) * sizeZ + z}).
 */
public final class TilingMath {
    /**
     * Inclusive bound of the addressable world: {@link #checkWorldFits} rejects any box that strays
     * outside {@code [-MAX, MAX]}.
     */
    public static final int MAX_WORLD_COORD = 30_000_000;

    private TilingMath() {
    }

    /** Validates a Region box period (>= 1). */
    public static int requirePeriod(int period, String axis) {
        if (period < 1) {
            throw new IllegalArgumentException("Region size on " + axis + " must be >= 1, got " + period);
        }
        return period;
    }

    /** Non-negative floored modulo: {@code result in [0, period)} for any (sign) {@code value}. */
    public static int floorMod(int value, int period) {
        requirePeriod(period, "axis");
        // Unlike %, the result is never negative: floorMod(-1, 4) = 3, where -1 % 4 = -1.
        return (int) Math.floorMod((long) value, (long) period);
    }

    /** {@link #floorMod(int, int)} over longs. */
    public static long floorMod(long value, long period) {
        if (period < 1) {
            throw new IllegalArgumentException("Region size must be >= 1, got " + period);
        }
        // A period below 1 is rejected here too, matching the int overload.
        return Math.floorMod(value, period);
    }

    /** Local axis coordinate for a world coordinate against an anchor origin and period. */
    public static int localAxis(int anchor, int world, int size) {
        // world - anchor is computed in long so the difference cannot overflow.
        return (int) floorMod((long) world - anchor, size);
    }

    /** Y-major flat cell index: {@code (y * sizeX + x) * sizeZ + z}. Validates the cell and box. */
    public static int flatIndex(int localX, int localY, int localZ, int sizeX, int sizeY, int sizeZ) {
        checkCell(localX, localY, localZ, sizeX, sizeY, sizeZ);
        // For a 2x3x4 box, cell (1,2,3) maps to (2*2+1)*4+3 = 23, the last of 24 cells. Z varies
        // fastest, then X, then Y.
        return (localY * sizeX + localX) * sizeZ + localZ;
    }

    /** {@link #flatIndex} without the bounds check — for already-validated hot loops. */
    public static int flatIndexUnchecked(int localX, int localY, int localZ, int sizeX, int sizeY, int sizeZ) {
        // The caller must guarantee every coordinate is in range and every size is at least 1.
        // Otherwise the result can point at the wrong cell or outside the array.
        return (localY * sizeX + localX) * sizeZ + localZ;
    }

    /**
     * The tiled palette lookup: resolves a world position back to its broadcast cell's palette index.
     * {@code indices} is the dense Y-major palette-index array of an L-box.
     */
    public static int tiledPaletteIndex(int[] indices, int sizeX, int sizeY, int sizeZ,
                                        int anchorX, int anchorY, int anchorZ,
                                        int worldX, int worldY, int worldZ) {
        int localX = localAxis(anchorX, worldX, sizeX);
        int localY = localAxis(anchorY, worldY, sizeY);
        int localZ = localAxis(anchorZ, worldZ, sizeZ);
        // The unchecked form is enough here because localAxis has already put each coordinate in
        // [0, size). The indices length must still equal sizeX*sizeY*sizeZ.
        return indices[flatIndexUnchecked(localX, localY, localZ, sizeX, sizeY, sizeZ)];
    }

    /** Bounds-check one local cell against a box, throwing IAE if the box itself is illegal. */
    public static void checkCell(int localX, int localY, int localZ, int sizeX, int sizeY, int sizeZ) {
        // The box is validated first, so an illegal box raises IllegalArgumentException and a bad
        // cell raises IndexOutOfBoundsException.
        requirePeriod(sizeX, "X");
        requirePeriod(sizeY, "Y");
        requirePeriod(sizeZ, "Z");
        if (localX < 0 || localX >= sizeX
                || localY < 0 || localY >= sizeY
                || localZ < 0 || localZ >= sizeZ) {
            throw new IndexOutOfBoundsException(
                    "Local cell (" + localX + "," + localY + "," + localZ
                            + ") is outside region " + sizeX + "x" + sizeY + "x" + sizeZ);
        }
    }

    /**
     * A span's inclusive maximum from its inclusive minimum and cell count:
     * {@code origin + count - 1}.
     */
    public static int spanMax(int origin, int count) {
        // Origin 5 with count 3 gives 7. A count of 0 gives origin - 1, which is an empty span.
        return origin + count - 1;
    }

    /** Throws when the placement box pokes past the addressable world (i.e. {@code max} > {@link #MAX_WORLD_COORD}). */
    public static void checkWorldFits(long minX, long minY, long minZ, long maxX, long maxY, long maxZ) {
        // The bounds are longs, so an extent computed beyond int range is still compared without
        // wrapping.
        if (minX < -MAX_WORLD_COORD || maxX > MAX_WORLD_COORD
                || minZ < -MAX_WORLD_COORD || maxZ > MAX_WORLD_COORD
                || minY < -MAX_WORLD_COORD || maxY > MAX_WORLD_COORD) {
            throw new OutsideAddressableWorld(
                    "Placement box [" + minX + "," + minY + "," + minZ + " .. " + maxX + "," + maxY + "," + maxZ
                            + "] exceeds world limit " + MAX_WORLD_COORD);
        }
    }

    /** The placement box pokes past the addressable world ({@link #checkWorldFits}). */
    public static final class OutsideAddressableWorld extends IllegalArgumentException {
        private static final long serialVersionUID = 1L;

        /**
         * The constructor is package-private, so only this package raises the exception.
         * Subclassing IllegalArgumentException keeps existing IAE handlers catching it.
         */
        OutsideAddressableWorld(String message) {
            super(message);
        }
    }

    /** Symmetric clamp of a signed value to [-limit, limit]. */
    public static int clampSigned(int value, int limit) {
        if (limit < 0) {
            throw new IllegalArgumentException("limit must be >= 0, got " + limit);
        }
        // Because limit is at least 0, -limit cannot overflow.
        if (value < -limit) {
            return -limit;
        }
        return Math.min(value, limit);
    }

    /** Integer clamp to [min, max]. */
    public static int clamp(int value, int min, int max) {
        if (min > max) {
            throw new IllegalArgumentException("min (" + min + ") > max (" + max + ")");
        }
        return Math.max(min, Math.min(max, value));
    }

    /**
     * Clamps a tiling-repeat axis into [1 .. maxRepeat]: at least one Region across, and at most the
     * caller-supplied {@code maxRepeat}.
     */
    public static int clampRepeat(int repeat, int maxRepeat) {
        if (maxRepeat < 1) {
            throw new IllegalArgumentException("maxRepeat must be >= 1, got " + maxRepeat);
        }
        // A repeat of 0 or below becomes 1: clampRepeat(0, 8) = 1 and clampRepeat(12, 8) = 8.
        return clamp(repeat, 1, maxRepeat);
    }
}
