package dev.melnerel.jpp.gui;

import java.util.OptionalInt;

/**
 * The placer's plain settings held as a single value: planter, materialize, repeat X/Z, offsets and
 * facing, together with the pure math behind stepping, clamping and parsing them.
 */
public record SettingsDiff(int planter, int materialize, int repeatX, int repeatZ, int offsetX, int offsetY,
        int offsetZ, int facing) {
    /** Smallest allowed repeat on either axis. */
    public static final int MIN_REPEAT = 1;

    /** Dial step: each click or arrow moves a field by one. */
    public static final int STEP = 1;

    /** Larger dial step. */
    public static final int BIG_STEP = 10;

    /**
     * Upper bounds for the repeat and offset fields and the number of choices the {@link #planter}
     * and {@link #materialize} cycles run through.
     */
    public record Limits(int maxRepeatX, int maxRepeatZ, int offsetLimit, int planterCount, int materializeCount) {
        public static final Limits DEFAULT =
                new Limits(4096, 4096, 16, 3, 2);

        /**
         * Cyclic axes get at least one choice, so a zero or negative count never reaches floorMod.
         * Facing always has 4 choices, and numeric axes get 0, which leaves them alone if they are
         * ever cycled.
         */
        int count(Axis axis) {
            return axis == Axis.PLANTER
                    ? Math.max(1, planterCount)
                    : axis == Axis.MATERIALIZE ? Math.max(1, materializeCount) : axis == Axis.FACING ? 4 : 0;
        }
    }

    /** One numeric field. The cyclic ones step and wrap by count; the numeric ones step and clamp to the limits. */
    public enum Axis {
        PLANTER,
        MATERIALIZE,
        FACING,
        REPEAT_X,
        REPEAT_Z,
        OFFSET_X,
        OFFSET_Y,
        OFFSET_Z;

        /**
         * This must list exactly the axes that count handles. A cyclic axis that count misses gets
         * 0 and never moves.
         */
        public boolean cyclic() {
            return this == PLANTER || this == MATERIALIZE || this == FACING;
        }
    }

    /**
     * Every instance, including those built by with and step, holds repeats of at least 1. Offsets
     * and cyclic values are not checked here.
     */
    public SettingsDiff {
        repeatX = Math.max(MIN_REPEAT, repeatX);
        repeatZ = Math.max(MIN_REPEAT, repeatZ);
    }

    /** Settings with facing 0. */
    public SettingsDiff(int planter, int materialize, int repeatX, int repeatZ, int offsetX, int offsetY, int offsetZ) {
        this(planter, materialize, repeatX, repeatZ, offsetX, offsetY, offsetZ, 0);
    }

    public static SettingsDiff of(
            int planter, int materialize, int repeatX, int repeatZ, int offsetX, int offsetY, int offsetZ) {
        return new SettingsDiff(planter, materialize, repeatX, repeatZ, offsetX, offsetY, offsetZ);
    }

    public int value(Axis axis) {
        return switch (axis) {
            case PLANTER -> planter;
            case MATERIALIZE -> materialize;
            case FACING -> facing;
            case REPEAT_X -> repeatX;
            case REPEAT_Z -> repeatZ;
            case OFFSET_X -> offsetX;
            case OFFSET_Y -> offsetY;
            case OFFSET_Z -> offsetZ;
        };
    }

    /**
     * This diff with {@code axis} moved by {@code delta}: cyclic axes wrap around their count, numeric
     * ones are clamped to the limits (the sum saturating at the int range first).
     */
    public SettingsDiff step(Axis axis, int delta, Limits limits) {
        // The sum is done in long and saturated so it cannot wrap. For example, Integer.MAX_VALUE
        // + 10 stays at Integer.MAX_VALUE and is then clamped to the limit, rather than going
        // negative.
        return with(
                axis,
                axis.cyclic()
                        ? cycle(value(axis), delta, limits.count(axis))
                        : clampedNext(axis,
                                (int) Math.max(Integer.MIN_VALUE, Math.min(Integer.MAX_VALUE, (long) value(axis) + delta)),
                                limits));
    }

    /**
     * The repeat ceiling is raised to MIN_REPEAT, so a limit of 0 or less still allows exactly 1.
     * Cyclic axes never reach here because step routes them to cycle.
     */
    private int clampedNext(Axis axis, int next, Limits limits) {
        return switch (axis) {
            case REPEAT_X, REPEAT_Z -> between(next, MIN_REPEAT,
                    Math.max(MIN_REPEAT, axis == Axis.REPEAT_X ? limits.maxRepeatX() : limits.maxRepeatZ()));
            case OFFSET_X, OFFSET_Y, OFFSET_Z ->
                between(next, -limits.offsetLimit(), limits.offsetLimit());
            default -> next;
        };
    }

    /** Step {@code index} by {@code delta}, wrapping around {@code count}. */
    public static int cycle(int index, int delta, int count) {
        // floorMod keeps the result in [0, count) even for a negative delta. For example, cycle(0,
        // -1, 3) gives 2.
        if (count <= 1) return index;
        return Math.floorMod(index + delta, count);
    }

    /** Clamp {@code value} into {@code [min, max]}. */
    public static int between(int value, int min, int max) {
        // When min exceeds max, the result is min.
        return Math.max(min, Math.min(max, value));
    }

    /** This diff brought inside the given limits. */
    public SettingsDiff clamped(Limits limits) {
        // A delta of 0 only wraps an out-of-range index back in. For example, planter 5 with 3
        // choices becomes 2. Unlike count, the raw counts are used here, so a count of 1 or less
        // leaves the index as it is.
        return new SettingsDiff(
                cycle(planter, 0, limits.planterCount()),
                cycle(materialize, 0, limits.materializeCount()),
                between(repeatX, MIN_REPEAT, Math.max(MIN_REPEAT, limits.maxRepeatX())),
                between(repeatZ, MIN_REPEAT, Math.max(MIN_REPEAT, limits.maxRepeatZ())),
                between(offsetX, -limits.offsetLimit(), limits.offsetLimit()),
                between(offsetY, -limits.offsetLimit(), limits.offsetLimit()),
                between(offsetZ, -limits.offsetLimit(), limits.offsetLimit()),
                cycle(facing, 0, 4));
    }

    /** This diff with {@code axis} set to {@code next}. */
    public SettingsDiff with(Axis axis, int next) {
        // Each case goes through the canonical constructor, so repeats still floor at 1. Nothing
        // here checks the limits.
        return switch (axis) {
            case PLANTER -> new SettingsDiff(next, materialize, repeatX, repeatZ, offsetX, offsetY, offsetZ, facing);
            case MATERIALIZE ->
                new SettingsDiff(planter, next, repeatX, repeatZ, offsetX, offsetY, offsetZ, facing);
            case FACING -> new SettingsDiff(planter, materialize, repeatX, repeatZ, offsetX, offsetY, offsetZ, next);
            case REPEAT_X ->
                new SettingsDiff(planter, materialize, next, repeatZ, offsetX, offsetY, offsetZ, facing);
            case REPEAT_Z ->
                new SettingsDiff(planter, materialize, repeatX, next, offsetX, offsetY, offsetZ, facing);
            case OFFSET_X ->
                new SettingsDiff(planter, materialize, repeatX, repeatZ, next, offsetY, offsetZ, facing);
            case OFFSET_Y ->
                new SettingsDiff(planter, materialize, repeatX, repeatZ, offsetX, next, offsetZ, facing);
            case OFFSET_Z ->
                new SettingsDiff(planter, materialize, repeatX, repeatZ, offsetX, offsetY, next, facing);
        };
    }

    /**
     * The integer in {@code text} if it lies within {@code [min, max]}; empty for anything else,
     * including blanks and non-numbers.
     */
    public static OptionalInt parseNumeric(String text, int min, int max) {
        // Surrounding whitespace, decimals and text outside the int range all throw
        // NumberFormatException and so give empty. A null text does too.
        try {
            int parsed = Integer.parseInt(text);
            return parsed >= min && parsed <= max ? OptionalInt.of(parsed) : OptionalInt.empty();
        } catch (NumberFormatException invalidInput) {
            return OptionalInt.empty();
        }
    }

    /** Whether this diff differs from {@code base}. */
    public boolean changesFrom(SettingsDiff base) {
        // Record equality compares all eight fields.
        return !equals(base);
    }
}
