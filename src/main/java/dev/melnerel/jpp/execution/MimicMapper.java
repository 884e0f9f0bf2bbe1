package dev.melnerel.jpp.execution;

/**
 * Maps a target state to the state actually placed for it.
 * {@link #identity} places every target as itself.
 */
@FunctionalInterface
public interface MimicMapper<S> {
    S mimicOf(S target);

    /**
     * The placed state is always the target itself.
     */
    static <S> MimicMapper<S> identity() {
        return target -> target;
    }
}
