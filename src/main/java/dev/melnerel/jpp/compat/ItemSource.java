package dev.melnerel.jpp.compat;

import net.minecraft.world.item.ItemStack;

/**
 * A unified, drainable view over one item backend: a vanilla container, an AE2 network or an RS network.
 */
public interface ItemSource {

    /** Removes up to {@code count} items matching {@code wanted}. Returns the amount actually removed. */
    long extract(ItemStack wanted, long count);

    /** Presence check; used to gate which sources to extract from. */
    boolean contains(ItemStack wanted);

    /** Counts the items matching {@code wanted} that this backend holds. */
    long available(ItemStack wanted);

    /**
     * Available count, capped at {@code limit}; implementations may stop counting once the limit is reached.
     */
    default long available(ItemStack wanted, long limit) {
        // With limit 10 and 25 held, this gives 10; a negative limit passes through unchanged.
        return Math.min(limit, available(wanted));
    }

    /** Acquires any chunk tickets this source needs. Returns false when it cannot be sampled or drained this tick. */
    default boolean prepare() {
        // Sources without chunk requirements are always ready.
        return true;
    }

    /** Releases any chunk tickets acquired by {@link #prepare()}. */
    default void release() {
    }

    /** Stable identity used to avoid counting the same physical storage twice in a composite. */
    default Object storageIdentity() {
        // The default makes every source distinct, so two sources are merged only when an override
        // returns equal objects.
        return this;
    }

    /** {@code true} while this backend is still reachable. */
    boolean isAlive();

    /** Human-readable backend description. */
    String describe();
}
