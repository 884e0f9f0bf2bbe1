package dev.melnerel.jpp.execution;

import java.util.Objects;

/**
 * The shared commit decision used by placement paths: the same code answers "is this position already right", "can we pay for it",
 * and "write it".
 *
 * <p>Generic over the position and state types so the predicate and ledger are both unit-testable. Paired with
 * {@link MimicMapper}, each concrete placement path is a thin driver over one of these rather than its own copy of the
 * payment and diff logic.
 *
 * <p>Stateful: it accumulates counters and latches the first {@link PaymentLedger.Pay shortage}. Once latched it stays latched
 * so a path stalls cleanly instead of re-checking every target, until {@link #clearShortage()} is called.
 */
public final class PlacementCore<P, S> {

    /** The real-world reads/writes a path still owns once it is a driver. */
    public interface Writer<P, S> {
        /** Whether the cell needs a change: the correctness predicate, evaluated against the mimic {@code writeState}. */
        boolean needsWrite(P pos, S writeState, S target);

        /** Writes {@code writeState} into the cell. */
        void write(P pos, S writeState, S target);
    }

    private final PaymentLedger<S> ledger;
    private final MimicMapper<S> mimic;
    private final Writer<P, S> writer;

    private long written;
    private long alreadyCorrect;
    private long examined;
    private long dropped;
    private PaymentLedger.Pay<S> shortage;

    public PlacementCore(PaymentLedger<S> ledger, MimicMapper<S> mimic, Writer<P, S> writer) {
        this.ledger = Objects.requireNonNull(ledger, "ledger");
        this.mimic = Objects.requireNonNull(mimic, "mimic");
        this.writer = Objects.requireNonNull(writer, "writer");
    }

    /**
     * Decides and applies one position. The wanted state is first mapped to its mimic, then checked with the correctness
     * predicate; a cell that needs a change is paid for one item of the target and written. Returns whether the cell
     * was written.
     *
     * <p>While a shortage is latched the target is not inspected at all and is counted as dropped.
     */
    public boolean accept(P pos, S target) {
        // Every call is counted here, dropped ones included. So examined equals written +
        // alreadyCorrect + dropped until clearShortage resets dropped.
        examined++;
        // The latch is checked first, so while stalled no mimic mapping, predicate or payment
        // runs.
        if (shortage != null) {
            dropped++;
            return false;
        }

        S writeState = mimic.mimicOf(target);
        // Cells that are already correct are never paid for, so a rerun over a finished area
        // consumes nothing.
        if (!writer.needsWrite(pos, writeState, target)) {
            alreadyCorrect++;
            return false;
        }

        // Payment is keyed by the target, not the mimic writeState, and is exactly one unit per
        // cell. With a request of 1, a shortage means nothing was drawn.
        PaymentLedger.Pay<S> pay = ledger.pay(target, 1);
        if (!pay.enough()) {
            // Only the first failing payment is kept, because later targets never reach this point
            // while it is latched.
            shortage = pay;
            dropped++;
            return false;
        }

        // The write happens only after payment succeeded, so a shortage never leaves an unpaid
        // cell written.
        writer.write(pos, writeState, target);
        written++;
        return true;
    }

    /** Whether a shortage has latched. Drivers use this, distinct from merely waiting on the world, to report "needs items". */
    public boolean stalled() {
        return shortage != null;
    }

    /** The first shortage that latched, or null: what was wanted and how much was found. */
    public PaymentLedger.Pay<S> shortage() {
        return shortage;
    }

    public long written() {
        return written;
    }

    public long alreadyCorrect() {
        return alreadyCorrect;
    }

    /** Targets skipped after a shortage latched. */
    public long droppedAfterShortage() {
        return dropped;
    }

    public long examined() {
        return examined;
    }

    public PaymentLedger<S> ledger() {
        return ledger;
    }

    /** Resets the latch and the dropped counter so the path resumes. */
    public void clearShortage() {
        // The written, alreadyCorrect and examined counters keep their totals across a reset.
        shortage = null;
        dropped = 0;
    }
}
