package dev.melnerel.jpp.dimension;

import dev.melnerel.jpp.region.TilingMath;

/**
 * The y-axis and tiling arithmetic that {@link TiledChunkGenerator} writes by, and the search for
 * a place to arrive in the tiled structure.
 *
 * <p>Pure and runtime-free.
 *
 * <h2>The band</h2>
 * <p>The structure's floor is fixed per dimension ({@code structure_min_y}); the band is the range
 * of floors that keep the whole structure between the world's floor and ceiling.
 */
public final class TiledSpawnMath {

    /** Open rows required above the landing block for the player to stand there. */
    public static final int AIR_ABOVE = 2;

    private TiledSpawnMath() {}

    /** The highest world y the structure occupies, inclusive. */
    public static int structureMaxY(int structureMinY, int patternSizeY) {
        // Example: a floor of 63 and a height of 10 give 72.
        return structureMinY + patternSizeY - 1;
    }

    /** The first world y that holds no structure: one past {@link #structureMaxY}. */
    public static int structureTopY(int structureMinY, int patternSizeY) {
        // Example: a floor of 63 and a height of 10 give 73.
        return structureMinY + patternSizeY;
    }

    /** The first world y the writer may touch: the structure's floor, or the bottom of the chunk. */
    public static int firstWriteY(int structureMinY, int chunkMinBuildHeight) {
        return Math.max(structureMinY, chunkMinBuildHeight);
    }

    /** The last world y the writer may touch: the structure's ceiling, or the chunk's. */
    public static int lastWriteY(int structureMinY, int patternSizeY, int chunkMaxY) {
        return Math.min(structureMaxY(structureMinY, patternSizeY), chunkMaxY);
    }

    /** The pattern-local y for a world y. */
    public static int localY(int structureMinY, int worldY) {
        // This is negative below the floor; the writer never asks for such rows because
        // firstWriteY clamps them.
        return worldY - structureMinY;
    }

    /**
     * The flat snapshot cell a world position reads: x and z are folded into the tile around its
     * origin, y is taken relative to the structure's floor.
     */
    public static int flatCellOf(
            int tileOriginX,
            int tileOriginZ,
            int structureMinY,
            int patternSizeX,
            int patternSizeY,
            int patternSizeZ,
            int worldX,
            int worldY,
            int worldZ) {
        return TilingMath.flatIndex(
                TilingMath.localAxis(tileOriginX, worldX, patternSizeX),
                localY(structureMinY, worldY),
                TilingMath.localAxis(tileOriginZ, worldZ, patternSizeZ),
                patternSizeX,
                patternSizeY,
                patternSizeZ);
    }

    /** The lowest {@code structure_min_y} a band can hold: the bottom of the world. */
    public static int lowestBandY(int minBuildHeight) {
        return minBuildHeight;
    }

    /**
     * The highest {@code structure_min_y} a band can hold for a copy {@code patternSizeY} tall: the
     * copy still fits under the build ceiling.
     */
    public static int highestBandY(int patternSizeY, int minBuildHeight, int maxBuildHeight) {
        // Example: a ceiling of 320 and a height of 10 give 310, so the structure fills 310..319.
        return maxBuildHeight - patternSizeY;
    }

    /** Whether a {@code structure_min_y} leaves the whole structure between the world's floor and ceiling. */
    public static boolean bandFits(int structureMinY, int patternSizeY, int minBuildHeight, int maxBuildHeight) {
        // A pattern taller than the world makes the highest band y lower than the lowest, so no
        // floor fits.
        return structureMinY >= lowestBandY(minBuildHeight)
                && structureMinY <= highestBandY(patternSizeY, minBuildHeight, maxBuildHeight);
    }

    /**
     * The pattern-local {@code {x, y, z}} where a player may stand: above a solid block, with
     * {@link #AIR_ABOVE} open rows, scanned top-down, then by smallest x, then smallest z.
     *
     * <p>A pattern with no such place gives {@code null}.
     */
    public static int[] findArrivalLocal(int patternSizeX, int patternSizeY, int patternSizeZ, SolidProbe probe) {
        requirePositive(patternSizeX, "sizeX");
        requirePositive(patternSizeY, "sizeY");
        requirePositive(patternSizeZ, "sizeZ");
        // The scan stops at row 1 because standing needs a solid block at y - 1. Row 0 is never
        // returned.
        for (int localY = patternSizeY - 1; localY >= 1; localY--) {
            for (int localX = 0; localX < patternSizeX; localX++) {
                for (int localZ = 0; localZ < patternSizeZ; localZ++) {
                    if (stands(probe, localX, localY, localZ, patternSizeY)) {
                        // The result is pattern-local; the caller adds the tile origin and the
                        // floor itself.
                        return new int[] {localX, localY, localZ};
                    }
                }
            }
        }
        return null;
    }

    /**
     * The first column, by smallest x then smallest z, whose pattern-local {@code topLocalY} cell is
     * solid, as {@code {x, z}}; {@code null} if there is none.
     */
    public static int[] firstSolidColumnTop(int patternSizeX, int patternSizeZ, int topLocalY, SolidProbe probe) {
        requirePositive(patternSizeX, "sizeX");
        requirePositive(patternSizeZ, "sizeZ");
        for (int localX = 0; localX < patternSizeX; localX++) {
            for (int localZ = 0; localZ < patternSizeZ; localZ++) {
                // topLocalY is passed to the probe unchecked, so it must be a row the probe
                // accepts.
                if (probe.isSolid(localX, topLocalY, localZ)) {
                    return new int[] {localX, localZ};
                }
            }
        }
        return null;
    }

    private static boolean stands(SolidProbe probe, int x, int y, int z, int patternSizeY) {
        if (!probe.isSolid(x, y - 1, z)) {
            return false;
        }
        for (int up = 0; up < AIR_ABOVE; up++) {
            int localY = y + up;
            // Rows at or above the pattern's top count as open, so a solid top row can be a
            // landing even with fewer than AIR_ABOVE pattern rows over it.
            if (localY < patternSizeY && probe.isSolid(x, localY, z)) {
                return false;
            }
        }
        return true;
    }

    private static void requirePositive(int value, String what) {
        if (value < 1) {
            throw new IllegalArgumentException(what + " must be >= 1, got " + value);
        }
    }

    /** Whether the bound pattern has a solid block at a pattern-local cell. */
    @FunctionalInterface
    public interface SolidProbe {
        boolean isSolid(int localX, int localY, int localZ);
    }
}
