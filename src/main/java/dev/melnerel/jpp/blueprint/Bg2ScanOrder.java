package dev.melnerel.jpp.blueprint;

/**
 * Index mapping between canonical (y, x, z) and BG2 wire (z, y, x) order for a box of the given
 * sizes. Coordinates are local and 0-based.
 */
public final class Bg2ScanOrder {
    private Bg2ScanOrder() {
    }

    /** Canonical flat index: y first, then x, then z. */
    public static int canonicalIndex(int localX, int localY, int localZ,
                                     int sizeX, int sizeY, int sizeZ) {
        // With sizes X=2, Y=3, Z=4, cell (1,0,2) is canonical (0*2+1)*4+2 = 6 but BG2 (2*3+0)*2+1
        // = 13.
        return (localY * sizeX + localX) * sizeZ + localZ;
    }

    /** BG2 scanline flat index: z, then y, then x. */
    public static int bg2Index(int localX, int localY, int localZ,
                               int sizeX, int sizeY, int sizeZ) {
        return (localZ * sizeY + localY) * sizeX + localX;
    }

    /** Decodes a canonical flat index back into out[x, y, z] local coordinates. */
    public static void cellOfCanonical(int flat, int sizeX, int sizeY, int sizeZ, int[] out) {
        // Inverse of canonicalIndex. For flat 6 with sizeX 2 and sizeZ 4: perLayer 8, y 0, x 1, z
        // 2. out must hold three ints and is reused across calls.
        int perLayer = sizeX * sizeZ;
        int y = flat / perLayer;
        int rem = flat - y * perLayer;
        int x = rem / sizeZ;
        int z = rem - x * sizeZ;
        out[0] = x;
        out[1] = y;
        out[2] = z;
    }

    /** Reorders a canonical state list into BG2 wire order (z,y,x). */
    public static int[] toBg2Order(int[] canonical, int sizeX, int sizeY, int sizeZ) {
        // canonical.length must equal the volume. A shorter array leaves cells of out at 0.
        int[] out = new int[canonical.length];
        int[] cell = new int[3];
        for (int flat = 0; flat < canonical.length; flat++) {
            cellOfCanonical(flat, sizeX, sizeY, sizeZ, cell);
            out[bg2Index(cell[0], cell[1], cell[2], sizeX, sizeY, sizeZ)] = canonical[flat];
        }
        return out;
    }

    /** Reorders a BG2 wire state list into canonical order (y, x, z). */
    public static int[] toCanonicalOrder(int[] bg2, int sizeX, int sizeY, int sizeZ) {
        // Loops over the sizes, so bg2.length must equal the volume or an index falls outside the
        // array.
        int[] out = new int[bg2.length];
        for (int y = 0; y < sizeY; y++) {
            for (int x = 0; x < sizeX; x++) {
                for (int z = 0; z < sizeZ; z++) {
                    out[canonicalIndex(x, y, z, sizeX, sizeY, sizeZ)] =
                            bg2[bg2Index(x, y, z, sizeX, sizeY, sizeZ)];
                }
            }
        }
        return out;
    }

    /** The box volume, computed in long so it cannot overflow. */
    public static long volume(int sizeX, int sizeY, int sizeZ) {
        return (long) sizeX * sizeY * sizeZ;
    }
}
