package dev.melnerel.jpp.placement;

/** The four horizontal paste rotations, each given as a number of quarter turns. */
public enum PasteFacing {
    /**
     * Odd quarter-turn counts (EAST, WEST) swap the X and Z extents.
     */
    SOUTH(0),
    EAST(3),
    NORTH(2),
    WEST(1);

    private final int quarterTurns;

    PasteFacing(int quarterTurns) {
        this.quarterTurns = quarterTurns;
    }

    public int quarterTurns() {
        return quarterTurns;
    }

    public boolean swapsAxes() {
        return (quarterTurns & 1) != 0;
    }

    /** Tiled-footprint min corner relative to the anchor column. */
    public long minX(long width) {
        // NORTH and WEST grow toward negative X, so the anchor is the max column. Width 5 gives a
        // min of -4.
        return this == NORTH || this == WEST ? 1L - width : 0L;
    }

    public long minZ(long depth) {
        return this == NORTH || this == EAST ? 1L - depth : 0L;
    }
}
