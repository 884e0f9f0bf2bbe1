package dev.melnerel.jpp.execution;

import dev.melnerel.jpp.blockentity.PlacementProgress;
import dev.melnerel.jpp.placement.PlacementSequence;
import dev.melnerel.jpp.placement.Planter;

import java.util.BitSet;
import java.util.List;
import java.util.Objects;
import java.util.function.BooleanSupplier;

/**
 * One resident placer's execution: a paced walk over {@link PlacementSequence} that drives {@link PlacementCore}.
 *
 * <p>Owns both execution modes: a chunk-by-chunk <b>clear/place</b> pass (removes existing blocks over the full build
 * height and restores bedrock) and a fill-only <b>place</b> pass over the sequence. Generic over the position and
 * state types; world access goes through {@link World} so tests can inject a fake.
 */
public final class PlacementSession<P, S> {

    /** Where the session currently is; the clear pass runs PRESCAN, CLEAR and PLACE per chunk of its sweep. */
    public enum Phase {
        /** Material check that runs before any other work. */
        CHECK,
        /** Bedrock pre-scan of the current chunk: decides which columns get bedrock back (runs before any removal). */
        PRESCAN,
        /** Removal of the current chunk's columns; restores bedrock per the pre-scan. */
        CLEAR,
        /** Placement of the target cells. */
        PLACE
    }

    /** Where the session is in its lifecycle, for the machine UI's status (what it is doing or why it stopped). */
    public enum Status {
        /** Working: more can be done on later ticks. */
        RUNNING,
        /** Stopped by {@link #fail(String)}. */
        FAILED,
        /**
         * Finished the session's work: for fill-only sessions that is the entire sequence; for clear/fill sessions
         * that is every chunk of the sweep.
         */
        DONE,
        /** Halted for lack of items: a payment shortage latched or the material check found shortages. */
        STALLED_NO_ITEMS,
        /** Waiting for the secondary confirmation before any work is done. */
        AWAITING_CONFIRM
    }

    /** World access the engine predicate and clear pass need (chunk-loading abstracted so tests inject a fake). */
    public interface World<P, S> {
        P posAt(int x, int y, int z);

        /** Prepares the chunk for work; false means it is not ready this tick. Default always ready. */
        default boolean prepareChunk(int chunkX, int chunkZ) {
            return true;
        }

        /** Releases chunks prepared for work. Default no-op for fakes. */
        default void releaseChunks() {
        }

        /** Called once at the start of each working tick. Default no-op. */
        default void beginScanTick() {
        }

        /** How many cells from {@code pos} upward, at most {@code maxCells}, are known empty. Default none. */
        default int emptyRun(P pos, int maxCells) {
            return 0;
        }

        S stateAt(P p);

        boolean isAir(S s);

        int bedrockCode(S s);

        /** The real unbreakable state the clear pass writes to restore a bedrock line. */
        S realBedrock();

        /** Removes the block at {@code p}. */
        void voidRemove(P p);

        /** Writes exactly {@code state}: used only for the real-bedrock restoration. */
        void writeRealBlock(P p, S state);
    }

    private final Planter planter;
    private final PlacementSequence sequence;
    private final List<S> palette;
    private final PlacementCore<P, S> core;
    private final World<P, S> world;
    private final boolean clearMode;
    private final int originX, originZ;
    private final long footprintX, columns;
    private final int minBuildHeight, maxBuildHeight;
    private final long prescanSteps, clearSteps;

    private final BitSet restoreFloor = new BitSet();
    private final BitSet restoreCeiling = new BitSet();

    private Phase phase;
    private long prescanCursor, clearCursor, localPrescan, localClear, localPlace;
    private boolean waiting, failed;
    private String failure = "";
    private boolean awaitingConfirm;
    private long removedCells, restoredCells;
    private long placedSteps;
    private ChunkSweep chunks;
    private int pendingColumn = -1, pendingFloorCode;

    public PlacementSession(Planter planter, PlacementSequence sequence, List<S> palette,
            PlacementCore<P, S> core, World<P, S> world, int minBuildHeight, int maxBuildHeight,
            boolean awaitingConfirm) {
        this.planter = Objects.requireNonNull(planter, "planter");
        this.sequence = Objects.requireNonNull(sequence, "sequence");
        this.palette = List.copyOf(palette);
        this.core = Objects.requireNonNull(core, "core");
        this.world = Objects.requireNonNull(world, "world");
        this.clearMode = planter.destructive();
        this.originX = sequence.originX();
        this.originZ = sequence.originZ();
        this.footprintX = sequence.footprintX();
        // multiplyExact throws ArithmeticException if the column count overflows a long, instead
        // of wrapping.
        this.columns = Math.multiplyExact(footprintX, sequence.footprintZ());
        this.minBuildHeight = minBuildHeight;
        this.maxBuildHeight = maxBuildHeight;
        // The height is clamped at 0, so inverted bounds give zero clear steps rather than a
        // negative total.
        int height = Math.max(0, maxBuildHeight - minBuildHeight);
        if (clearMode) {
            // Each column takes two prescan steps, floor then ceiling. For example, a 4x3
            // footprint has 12 columns and 24 prescan steps; with a height of 384 it has 4608
            // clear steps.
            this.prescanSteps = columns * 2;
            this.clearSteps = Math.multiplyExact(columns, (long) height);
            // chunks exists only in clear mode. Every path that reads it must be guarded by
            // clearMode.
            this.chunks = new ChunkSweep(originX, originZ, footprintX, sequence.footprintZ());
            this.phase = Phase.PRESCAN;
        } else {
            this.prescanSteps = 0;
            this.clearSteps = 0;
            this.phase = Phase.PLACE;
        }
        this.awaitingConfirm = awaitingConfirm;
    }

    /** Advances up to {@code budget} steps; returns cells newly placed this call. */
    public int tick(int budget) {
        return tick(budget, () -> true);
    }

    /**
     * Advances up to {@code budget} steps, checking {@code mayScan} before each step. A denied check just ends the
     * call; progress is cursor-resumable.
     */
    public int tick(int budget, BooleanSupplier mayScan) {
        Objects.requireNonNull(mayScan, "mayScan");
        // Sessions that are awaiting confirmation or finished do no work, and they do not call
        // beginScanTick.
        if (budget <= 0 || awaitingConfirm || isFinished()) {
            return 0;
        }
        world.beginScanTick();
        long writtenBefore = core.written();
        int spent = 0;
        // The CHECK phase uses the whole call. Even the tick that finishes the check returns 0,
        // and real work starts on the next tick.
        if (phase == Phase.CHECK) {
            materialsDone = materials.advance(budget, mayScan);
            // With shortages the session stays in CHECK. status() then reports STALLED_NO_ITEMS,
            // which makes the session finished.
            if (!materialsDone || !materials.shortages().isEmpty()) return 0;
            // Chunks the material check prepared are released before the first work phase.
            world.releaseChunks();
            phase = clearMode ? Phase.PRESCAN : Phase.PLACE;
            return 0;
        }
        // waiting is reset on each working tick, so it reflects only why this tick stopped.
        waiting = false;
        while (spent < budget && !isFinished() && mayScan.getAsBoolean()) {
            // In clear mode the current chunk must be ready before every step. A chunk that is not
            // ready ends the call without spending budget.
            if (clearMode && !world.prepareChunk(chunks.chunkX(), chunks.chunkZ())) {
                waiting = true;
                break;
            }
            if (phase == Phase.PLACE) {
                if (clearMode) {
                    // Placement inside a chunk goes layer by layer. For example, with 256 columns,
                    // localPlace 300 gives flat column 44 at originY + 1.
                    long flat = localPlace % chunks.columns();
                    int y = sequence.originY() + (int) (localPlace / chunks.columns());
                    int x = xOf(flat), z = zOf(flat);
                    core.accept(world.posAt(x, y, z), palette.get(sequence.paletteIndexAt(x, y, z)));
                    localPlace++;
                    placedSteps++;
                    spent++;
                    promotePhase();
                } else {
                    int[] pos = sequence.nextPosition();
                    S target = palette.get(sequence.paletteIndexAt(pos[0], pos[1], pos[2]));
                    // Air targets that the sequence skips need no chunk. Any other target needs
                    // its chunk prepared, with >> 4 flooring the block coordinate to a chunk
                    // coordinate, negatives included.
                    if ((sequence.skipAir() && world.isAir(target))
                            || world.prepareChunk(pos[0] >> 4, pos[2] >> 4)) {
                        // nextPosition is read first so the chunk of the position that
                        // runPlacePhase then advances over can be checked.
                        runPlacePhase(1);
                        spent++;
                    } else {
                        waiting = true;
                        break;
                    }
                }
            } else {
                stepScanPhase();
                spent++;
                promotePhase();
                if (core.stalled()) break;
            }
        }
        // Only cells written through the core are counted. Removals and bedrock restores are not,
        // and the result is clamped to int.
        long delta = core.written() - writtenBefore;
        return delta > Integer.MAX_VALUE ? Integer.MAX_VALUE : (int) delta;
    }

    /**
     * One step of the PRESCAN/CLEAR sweep over the current chunk. PRESCAN takes two steps per column (floor, then
     * ceiling); CLEAR walks each column bottom to top, skipping runs the world reports as empty.
     */
    private void stepScanPhase() {
        if (phase == Phase.PRESCAN) {
            // Even steps read a column's floor and odd steps read its ceiling, so step 7 is column
            // 3's ceiling. The floor code waits in pendingFloorCode, even across ticks.
            long step = localPrescan++;
            prescanCursor++;
            long column = step >> 1;
            if ((step & 1L) == 0L) {
                pendingColumn = (int) column;
                pendingFloorCode = codeAt(column, minBuildHeight);
            } else {
                // The ceiling is read at maxBuildHeight - 1 because the maximum is exclusive.
                decideColumn(pendingColumn, pendingFloorCode, codeAt(column, maxBuildHeight - 1));
                pendingColumn = -1;
            }
            return;
        }
        long step = localClear++;
        clearCursor++;
        // The clear step splits into a column and a level within it. For example, with a height of
        // 384, step 400 is column 1, level 16.
        long level = step % (maxBuildHeight - minBuildHeight);
        int column = (int) (step / (maxBuildHeight - minBuildHeight));
        int y = minBuildHeight + (int) level;
        P pos = world.posAt(xOf(column), y, zOf(column));
        // Rows the pre-scan marked are overwritten with real bedrock instead of being removed.
        if (y == minBuildHeight && restoreFloor.get(column)) {
            world.writeRealBlock(pos, world.realBedrock());
            restoredCells++;
        } else if (y == maxBuildHeight - 1 && restoreCeiling.get(column)) {
            world.writeRealBlock(pos, world.realBedrock());
            restoredCells++;
        } else {
            // The floor and ceiling rows never take the empty-run shortcut, so they are always
            // inspected. The limit stops the run below the ceiling row and at no more than 16
            // cells.
            if (y != minBuildHeight && y != maxBuildHeight - 1) {
                int limit = Math.min(16, maxBuildHeight - 1 - y);
                int empty = world.emptyRun(pos, limit);
                // A run outside 0..limit would push the cursor past the column, so it is rejected.
                if (empty < 0 || empty > limit) throw new IllegalStateException("Invalid empty run: " + empty);
                if (empty > 0) {
                    // This step counts as one, so the cursors jump by empty - 1. For example, a
                    // run of 5 advances them by 5 in total.
                    clearCursor += empty - 1;
                    localClear += empty - 1;
                    return;
                }
            }
            S state = world.stateAt(pos);
            // Air is left alone, so removedCells counts only blocks that were actually removed.
            if (!world.isAir(state)) {
                world.voidRemove(pos);
                removedCells++;
            }
        }
    }

    /** Bedrock code of the live cell at the column's x/z and the given y. */
    private int codeAt(long column, int y) {
        return world.bedrockCode(world.stateAt(world.posAt(xOf(column), y, zOf(column))));
    }

    private void decideColumn(int column, int floorCode, int ceilingCode) {
        BedrockPlan plan = BedrockPlan.decide(floorCode, ceilingCode, minBuildHeight, maxBuildHeight);
        if (plan.restoreFloor()) restoreFloor.set(column);
        if (plan.restoreCeiling()) restoreCeiling.set(column);
    }

    /** Fill-only placement: advances the sequence by up to {@code budget} positions through the core. */
    private int runPlacePhase(int budget) {
        if (sequence.isExhausted() || budget <= 0) return 0;
        return sequence.advance(budget,
                (x, y, z, idx) -> core.accept(world.posAt(x, y, z), palette.get(idx)));
    }

    private void promotePhase() {
        // A chunk has 2 prescan steps per column, columns times height clear steps, and columns
        // times footprintY place steps.
        if (phase == Phase.PRESCAN && localPrescan >= chunks.columns() * 2L) phase = Phase.CLEAR;
        if (phase == Phase.CLEAR && localClear >= (long) chunks.columns() * (maxBuildHeight - minBuildHeight)) {
            phase = Phase.PLACE;
        }
        if (phase == Phase.PLACE && localPlace >= chunks.columns() * sequence.footprintY()) {
            // A finished chunk is released before the sweep moves on. After the last chunk the
            // phase stays PLACE and allPhasesDone() becomes true.
            world.releaseChunks();
            chunks.advance();
            if (!chunks.finished()) {
                localPlace = 0;
                localClear = 0;
                localPrescan = 0;
                // The restore sets are indexed by column within the chunk, so they must be cleared
                // for each chunk.
                restoreFloor.clear();
                restoreCeiling.clear();
                pendingColumn = -1;
                phase = Phase.PRESCAN;
            }
        }
    }

    /**
     * In clear mode the column index is local to the current chunk and uses its width. In fill
     * mode it spans the whole footprint.
     */
    private int xOf(long column) {
        return clearMode ? chunks.x() + (int) (column % chunks.width())
                : originX + (int) (column % footprintX);
    }

    private int zOf(long column) {
        return clearMode ? chunks.z() + (int) (column / chunks.width())
                : originZ + (int) (column / footprintX);
    }

    private boolean allPhasesDone() {
        return clearMode ? chunks.finished() : sequence.isExhausted();
    }

    /** The material check run in the CHECK phase before any placement work; null when none is required. */
    private MaterialCheck<S> materials;
    private boolean materialsDone;

    public void requireMaterials(MaterialCheck<S> check) {
        // This is allowed only before any progress. It replaces the initial phase with CHECK.
        if (doneSteps() != 0) throw new IllegalStateException("Job already advanced");
        this.materials = Objects.requireNonNull(check);
        phase = Phase.CHECK;
    }

    /** The material shortages, for the status screen; empty when no material check is required. */
    public List<MaterialCheck.Need<S>> materialShortages() {
        return materials == null ? List.of() : materials.shortages();
    }

    /** Releases the prepared chunks and the material check, if any. */
    public void release() {
        world.releaseChunks();
        if (materials != null) materials.release();
    }

    public void fail(String reason) {
        failed = true;
        failure = reason;
        release();
    }

    public String failure() {
        return failure;
    }

    public WorkProgress workProgress() {
        // A next position exists only in fill mode. Otherwise the origin stands in for the chunk
        // display.
        int[] next = !clearMode && !sequence.isExhausted()
                ? sequence.nextPosition() : new int[] {originX, 0, originZ};
        int state = failed ? WorkProgress.FAILED
                : status() == Status.STALLED_NO_ITEMS ? WorkProgress.SHORTAGE
                        : isFinished() ? WorkProgress.IDLE
                                : waiting || phase == Phase.CHECK && materials.waiting()
                                        ? WorkProgress.WAITING
                                        : phase == Phase.CHECK ? WorkProgress.CHECKING
                                                : phase == Phase.PLACE ? WorkProgress.PLACING
                                                        : WorkProgress.CLEARING;
        // During CHECK, progress shows the material check's counts instead of step counts.
        return new WorkProgress(phase == Phase.CHECK ? materials.done() : doneSteps(),
                phase == Phase.CHECK ? materials.total() : totalSteps(), clearMode ? chunks.done() : 0,
                clearMode ? chunks.total() : 0,
                clearMode && !chunks.finished() ? chunks.chunkX() : next[0] >> 4,
                clearMode && !chunks.finished() ? chunks.chunkZ() : next[2] >> 4, state);
    }

    public Status status() {
        if (failed) return Status.FAILED;
        if (awaitingConfirm) return Status.AWAITING_CONFIRM;
        // Material shortages count only once the check has completed.
        if (core.stalled() || (materialsDone && !materials.shortages().isEmpty())) return Status.STALLED_NO_ITEMS;
        return allPhasesDone() ? Status.DONE : Status.RUNNING;
    }

    /** Whether the session has reached a terminal outcome and need not be ticked again. */
    public boolean isFinished() {
        Status status = status();
        // AWAITING_CONFIRM is not finished, but tick() still does nothing until confirm() is
        // called.
        return status == Status.DONE || status == Status.STALLED_NO_ITEMS || status == Status.FAILED;
    }

    public void confirm() {
        this.awaitingConfirm = false;
    }

    /** Step progress scaled down so that both counts fit in an int. */
    public PlacementProgress progress() {
        long total = totalSteps();
        long done = doneSteps();
        long scale = 1;
        while (total / scale > Integer.MAX_VALUE) scale <<= 1;
        return new PlacementProgress(
                (int) (total / scale), (int) (done / scale), !isFinished());
    }

    public long totalSteps() {
        return prescanSteps + clearSteps + sequence.total();
    }

    public long doneSteps() {
        // Each cursor is capped at its phase's total, because clear cursors can jump over empty
        // runs.
        long done = Math.min(prescanCursor, prescanSteps) + Math.min(clearCursor, clearSteps);
        return done + (clearMode ? placedSteps : sequence.done());
    }

    public float fractionDone() {
        long total = totalSteps();
        // A session with no steps reports itself complete.
        if (total <= 0) return 1f;
        return (float) Math.min(1.0, (double) doneSteps() / total);
    }

    public Phase phase() {
        return phase;
    }

    public Planter planter() {
        return planter;
    }

    public PlacementSequence sequence() {
        return sequence;
    }

    public PlacementCore<P, S> core() {
        return core;
    }

    public long written() {
        return core.written();
    }

    public long removedCells() {
        return removedCells;
    }

    public long restoredBedrockCells() {
        return restoredCells;
    }

    public PaymentLedger.Pay<S> shortage() {
        return core.shortage();
    }

    public String describeShortage() {
        PaymentLedger.Pay<S> pay = core.shortage();
        // Material shortages take precedence over a payment shortage.
        if (!materialShortages().isEmpty()) return materialShortages().toString();
        return pay == null ? "" : "missing " + pay.missing() + " of " + pay.want();
    }
}
