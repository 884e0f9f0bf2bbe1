package dev.melnerel.jpp.execution;

/**
 * Decides, from coordinates and block codes only, whether bedrock is
 * restored on the lowest and highest buildable layers: a side is
 * restored when the block found on that side is vanilla bedrock.
 */
public record BedrockPlan(boolean restoreFloor, boolean restoreCeiling,
        int floorY, int ceilingY) {
    /** Air. */
    public static final int CODE_EMPTY = 0;

    /** Exactly vanilla bedrock. */
    public static final int CODE_BEDROCK = 1;

    /** Anything else occupying the cell. */
    public static final int CODE_OTHER = 2;

    /** Marker for a side that is not restored. */
    public static final int NO_Y = -1;

    public static final BedrockPlan NO_RESTORE = new BedrockPlan(false, false, NO_Y, NO_Y);

    /**
     * Codes are the CODE_* values for the lowest and highest layers. maxBuildHeight is exclusive,
     * so heights -64 and 320 give floor -64 and ceiling 319.
     */
    public static BedrockPlan decide(int minSectionCode, int maxSectionCode,
            int minBuildHeight, int maxBuildHeight) {
        // An empty or inverted height range has no layer to restore.
        if (maxBuildHeight <= minBuildHeight) {
            return NO_RESTORE;
        }

        // The lowest and highest buildable layers.
        int floor = minBuildHeight;
        int ceiling = maxBuildHeight - 1;

        boolean restoreFloor = minSectionCode == CODE_BEDROCK;

        // On a one-cell-tall column both planes are the same cell; the
        // floor's placement already settles it.
        boolean restoreCeiling = maxSectionCode == CODE_BEDROCK && ceiling != floor;

        return new BedrockPlan(restoreFloor, restoreCeiling, floor, ceiling);
    }

    /**
     * True when at least one side will be restored.
     */
    public boolean any() {
        return restoreFloor || restoreCeiling;
    }

    /** Restore position for a side, or {@link #NO_Y} when not restoring. */
    public int yFor(boolean floorSide) {
        if (floorSide) {
            return restoreFloor ? floorY : NO_Y;
        }
        return restoreCeiling ? ceilingY : NO_Y;
    }
}
