package dev.melnerel.jpp.execution;

import dev.melnerel.jpp.compat.CompositeSource;
import dev.melnerel.jpp.compat.ItemSource;
import dev.melnerel.jpp.placement.Materialize;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Adapts item sources to the drawer interface of the payment ledger.
 */
public final class ItemStackDrawers {
    private ItemStackDrawers() {
    }

    /**
     * A drawer over one item source; empty stacks are free, a dead
     * source yields nothing.
     */
    public static PaymentLedger.Drawer<ItemStack> fromSource(ItemSource source) {
        // Returns how many of count are granted. An empty stack is granted in full without
        // touching the source.
        return (want, count) -> {
            if (want.isEmpty()) {
                return count;
            }

            // Liveness is checked on every call, not when the drawer is made.
            return source.isAlive() ? source.extract(want, count) : 0L;
        };
    }

    /**
     * The same source queried through block-state wants; air is free.
     */
    public static PaymentLedger.Drawer<BlockState> forBlockStates(ItemSource source) {
        return (want, count) -> {
            if (want.isAir()) {
                return count;
            }

            return source.isAlive() ? source.extract(itemOf(want), count) : 0L;
        };
    }

    /**
     * The block-to-item mapping, also for components that question a
     * source without drawing from it.
     */
    public static ItemStack itemOf(BlockState want) {
        // A block with no item form maps to Items.AIR. MaterialCheckImpl tests for that before it
        // asks a source.
        return want.getBlock().asItem().getDefaultInstance();
    }

    /**
     * A drawer that grants every want matching the predicate in full
     * and nothing otherwise.
     */
    public static <W> PaymentLedger.Drawer<W> freeWants(Predicate<W> free) {
        return (want, count) -> free.test(want) ? count : 0L;
    }

    /**
     * Prepends the free-want drawer to an ordered drawer chain.
     */
    public static <W> List<PaymentLedger.Drawer<W>> withFreeWants(Predicate<W> free,
            List<PaymentLedger.Drawer<W>> sources) {
        // One extra slot for the free-want drawer.
        List<PaymentLedger.Drawer<W>> ordered = new ArrayList<>(sources.size() + 1);

        // The free drawer comes first in the chain, ahead of every source.
        ordered.add(freeWants(free));
        ordered.addAll(sources);

        // The copy is unmodifiable and rejects null drawers.
        return List.copyOf(ordered);
    }

    /**
     * A source as an ordered block-state drawer chain: composite
     * children in their own order, air always free.
     */
    public static List<PaymentLedger.Drawer<BlockState>> drawers(ItemSource source) {
        List<PaymentLedger.Drawer<BlockState>> perSource = new ArrayList<>();

        // A composite is unpacked one level, so each child gets its own drawer and its own
        // liveness check.
        if (source instanceof CompositeSource composite) {
            for (ItemSource child : composite.sources()) {
                perSource.add(forBlockStates(child));
            }
        } else {
            perSource.add(forBlockStates(source));
        }

        return withFreeWants(BlockState::isAir, perSource);
    }

    /**
     * The complete block-state ledger for a run. A mimic run is not
     * materialized and therefore draws nothing; an absent source only
     * grants air.
     */
    public static PaymentLedger<BlockState> ledgerFor(@Nullable ItemSource source, Materialize materialize) {
        // The mimic test comes before the null test, so a mimic run needs no source.
        if (materialize.isMimic()) {
            return PaymentLedger.unlimited();
        }

        if (source == null) {
            // With no source, the chain is only the free-air drawer.
            return PaymentLedger.ordered(withFreeWants(BlockState::isAir, List.of()));
        }

        return PaymentLedger.ordered(drawers(source));
    }
}
