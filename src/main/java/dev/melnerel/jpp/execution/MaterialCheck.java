package dev.melnerel.jpp.execution;

import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Incremental count of the materials a placement needs, compared
 * against what a source can supply. It never draws from the source
 * or changes the world.
 */
public interface MaterialCheck<S> {
    /**
     * missing is clamped at zero, so a surplus reads as 0. With 10 required and 4 available, 6 are
     * missing.
     */
    record Need<S>(S state, long required, long available) {
        public long missing() {
            return Math.max(0L, required - available);
        }
    }

    /** Performs up to budget steps while mayContinue holds; true once the check is complete. */
    boolean advance(int budget, BooleanSupplier mayContinue);

    /** Needs the source cannot cover, as found so far. */
    List<Need<S>> shortages();

    /**
     * Whether the last advance stopped because it has to wait for a
     * chunk or the source.
     */
    default boolean waiting() {
        return false;
    }

    /**
     * Steps performed so far. Compare it with total for progress.
     */
    long done();

    /**
     * Can grow while the check runs, so treat it as the current estimate.
     */
    long total();

    /** Releases whatever the check holds. */
    default void release() {
    }
}
