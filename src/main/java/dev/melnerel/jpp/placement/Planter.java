package dev.melnerel.jpp.placement;

/**
 * How the Pattern Planter lays a pattern: whether air cells are skipped, whether the
 * mode is destructive, and whether the source is locked to mimic.
 */
public enum Planter {

    /** Skips air. */
    PLATFORM(true),
    /** Keeps air; the one destructive mode. */
    PLATFORM_CLEAR(false),
    /** Skips air and locks the source to mimic. */
    DIMENSION(true);

    private final boolean skipAir;

    Planter(boolean skipAir) {
        this.skipAir = skipAir;
    }

    /** Whether the paste skips air cells or places them too. */
    public boolean skipAir() {
        return skipAir;
    }

    /** Whether this is the destructive mode. */
    public boolean destructive() {
        return this == PLATFORM_CLEAR;
    }

    /** Whether this mode locks its source to mimic. Only DIMENSION does. */
    public boolean locksSourceToMimic() {
        return this == DIMENSION;
    }

    /** Same check by ordinal; false for an out-of-range ordinal. */
    public static boolean locksSourceToMimic(int ordinal) {
        // The range check makes a negative or stale ordinal read as false instead of throwing an
        // index error.
        return ordinal >= 0
                && ordinal < values().length
                && values()[ordinal].locksSourceToMimic();
    }

    /**
     * Whether the source row is offered: false only when the planter locks the source to
     * mimic and the materializer is already MIMIC.
     */
    public static boolean offersSourceRow(int planterOrdinal, int materializeOrdinal) {
        // DIMENSION with MIMIC hides the row. DIMENSION with REAL_BLOCKS, or any other planter,
        // offers it.
        return !locksSourceToMimic(planterOrdinal) || materializeOrdinal != Materialize.MIMIC.ordinal();
    }

    /**
     * Case-insensitive match. An unknown or null name throws instead of defaulting.
     */
    public static Planter byName(String name) {
        for (Planter planter : values()) {
            if (planter.name().equalsIgnoreCase(name)) {
                return planter;
            }
        }
        throw new IllegalArgumentException("Unknown planter " + name);
    }
}
