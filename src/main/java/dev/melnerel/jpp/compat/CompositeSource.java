/*
 * Combines several item sources into one, visiting them in the order given. Extraction pulls from
 * each live source in turn until the request is met, and presence asks whether any live source has
 * the item. Counting sums the live sources while counting each storage identity only once.
 * Preparation and release fan out to every source, dead or not.
 */
package dev.melnerel.jpp.compat;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.world.item.ItemStack;

/** Drains sources in insertion order. */
public final class CompositeSource implements ItemSource {

    private final List<ItemSource> sources;

    public CompositeSource(List<ItemSource> sources) {
        // Later changes to the caller's list do not affect this composite; List.copyOf also throws
        // on a null element.
        this.sources = List.copyOf(sources);
    }

    @Override
    public boolean prepare() {
        boolean ready = true;
        for (ItemSource source : sources) {
            // Uses &= rather than && so every source is still prepared, taking its chunk tickets,
            // even after one reports not ready.
            ready &= source.prepare();
        }
        return ready;
    }

    @Override
    public void release() {
        for (ItemSource source : sources) {
            source.release();
        }
    }

    public List<ItemSource> sources() {
        return sources;
    }

    @Override
    public long extract(ItemStack wanted, long count) {
        if (wanted.isEmpty() || count <= 0) {
            return 0L;
        }
        long remaining = count;
        long removedTotal = 0L;
        for (ItemSource source : sources) {
            if (remaining <= 0) {
                break;
            }
            if (!source.isAlive()) {
                continue;
            }
            // Each source is asked only for what is still missing. Example: requesting 10 from
            // live sources holding 4 and 20 takes 4, then asks the second for 6, returning 10.
            long got = source.extract(wanted, remaining);
            if (got > 0) {
                removedTotal += got;
                remaining -= got;
            }
        }
        return removedTotal;
    }

    @Override
    public boolean contains(ItemStack wanted) {
        if (wanted.isEmpty()) {
            return false;
        }
        for (ItemSource source : sources) {
            if (source.isAlive() && source.contains(wanted)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public long available(ItemStack wanted) {
        if (wanted.isEmpty()) {
            return 0L;
        }
        long total = 0L;
        // Sources sharing a storage identity are counted only once.
        Set<Object> seen = new HashSet<>();
        for (ItemSource source : sources) {
            if (!source.isAlive() || !seen.add(source.storageIdentity())) {
                continue;
            }
            long n = source.available(wanted);
            if (n > 0) {
                // Saturates at Long.MAX_VALUE instead of wrapping when backends report very large
                // counts.
                total = (n > Long.MAX_VALUE - total) ? Long.MAX_VALUE : total + n;
            }
        }
        return total;
    }

    @Override
    public long available(ItemStack wanted, long limit) {
        // Each source is asked only for the amount still below limit, so the loop stops once limit
        // is reached. A limit of zero or less returns 0 without visiting any source.
        long total = 0L;
        Set<Object> seen = new HashSet<>();
        for (ItemSource source : sources) {
            if (total >= limit) {
                break;
            }
            if (!source.isAlive() || !seen.add(source.storageIdentity())) {
                continue;
            }
            total += source.available(wanted, limit - total);
        }
        return total;
    }

    @Override
    public boolean isAlive() {
        for (ItemSource source : sources) {
            if (source.isAlive()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String describe() {
        List<String> parts = new ArrayList<>();
        for (ItemSource source : sources) {
            // Dead sources stay in the description, tagged, so unreachable backends remain
            // visible.
            parts.add(source.isAlive() ? source.describe() : source.describe() + " [dead]");
        }
        return parts.isEmpty() ? "no source" : String.join(" ; ", parts);
    }
}
