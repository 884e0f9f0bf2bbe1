package dev.melnerel.jpp.placement;

/**
 * How a pasted region is materialized.
 *
 * <ul>
 *   <li>{@link #REAL_BLOCKS} places real blocks.</li>
 *   <li>{@link #MIMIC} places mimic blocks.</li>
 * </ul>
 */
public enum Materialize {
    REAL_BLOCKS,
    MIMIC;

    /** Whether this is the mimic mode. */
    public boolean isMimic() {
        return this == MIMIC;
    }

    /**
     * Case-insensitive match on the constant name. An unknown or null name throws instead of
     * falling back to a default.
     */
    public static Materialize byName(String name) {
        for (Materialize materialize : values()) {
            if (materialize.name().equalsIgnoreCase(name)) {
                return materialize;
            }
        }
        throw new IllegalArgumentException("Unknown materializer " + name);
    }
}
