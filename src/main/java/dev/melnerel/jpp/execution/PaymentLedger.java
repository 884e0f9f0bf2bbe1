package dev.melnerel.jpp.execution;

import java.util.List;

/**
 * What pays for a placement: the sources, in order, and the amount they can collectively supply per want. The
 * {@link #unlimited()} form is an explicit ledger rather than null, so source-free planters take the same path as
 * item-consuming ones.
 *
 * <p>Pure data: drawers model "how much can this source give for this want". Whether those drawers draw from concrete
 * {@code Slot}s or abstract counters is the caller's concern; the ledger only decides order and the
 * "until you run dry" rule, which makes it unit-testable over fakes.
 */
public final class PaymentLedger<W> {

    /** Draws up to {@code amount} of {@code want} from one source and returns what it actually removed. */
    @FunctionalInterface
    public interface Drawer<W> {
        /**
         * Returns the amount actually removed. The ledger ignores zero or negative returns, so a
         * drawer cannot raise what is still owed.
         */
        long draw(W want, long amount);
    }

    /** The outcome of paying for one want: what was requested, what was found, and the shortfall. */
    public record Pay<W>(W want, long requested, long paid) {
        public boolean enough() {
            return paid >= requested;
        }

        public long missing() {
            return Math.max(0, requested - paid);
        }
    }

    /**
     * One shared instance serves every want type. It holds no drawers and never calls one, so the
     * unchecked cast in unlimited() never meets a value of the wrong type.
     */
    private static final PaymentLedger<Object> UNLIMITED = new PaymentLedger<>(List.of(), true);

    private final List<Drawer<W>> drawers;
    private final boolean unlimited;

    private PaymentLedger(List<Drawer<W>> drawers, boolean unlimited) {
        // The list is copied, so later edits to the caller's list cannot change the order in which
        // sources are drawn.
        this.drawers = List.copyOf(drawers);
        this.unlimited = unlimited;
    }

    /** Payment that always succeeds and consumes nothing: the source-free case as an explicit ledger. */
    @SuppressWarnings("unchecked")
    public static <W> PaymentLedger<W> unlimited() {
        return (PaymentLedger<W>) UNLIMITED;
    }

    /** Sources drawn in the given order; the first in the list is tried first. */
    public static <W> PaymentLedger<W> ordered(List<Drawer<W>> drawersInOrder) {
        return new PaymentLedger<>(drawersInOrder, false);
    }

    /** Convenience for the single-source case. */
    public static <W> PaymentLedger<W> of(Drawer<W> singleSource) {
        return new PaymentLedger<>(List.of(singleSource), false);
    }

    /** False only for the {@link #unlimited()} form, which never touches inventories. */
    public boolean consumesItems() {
        return !unlimited;
    }

    public int sourceCount() {
        return drawers.size();
    }

    /** Pays {@code requested} of {@code want}, drawing each source until it is exhausted or the need is met. */
    public Pay<W> pay(W want, long requested) {
        if (unlimited) {
            return new Pay<>(want, requested, requested);
        }
        // A zero or negative request counts as fully paid, and no source is touched.
        if (requested <= 0) {
            return new Pay<>(want, requested, requested);
        }
        long outstanding = requested;
        long paid = 0;
        for (Drawer<W> drawer : drawers) {
            // Stopping once the need is met keeps later sources from being drawn at all.
            if (outstanding <= 0) {
                break;
            }
            long got = drawer.draw(want, outstanding);
            // Each source is asked only for what is still outstanding. For example, a request of 5
            // takes 3 from the first source and asks the second for 2.
            if (got > 0) {
                paid += got;
                outstanding -= got;
            }
        }
        return new Pay<>(want, requested, paid);
    }
}
