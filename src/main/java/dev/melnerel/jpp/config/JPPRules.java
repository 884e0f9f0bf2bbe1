package dev.melnerel.jpp.config;

import static dev.melnerel.jpp.config.JPPConfig.MAX_REPEAT_X;
import static dev.melnerel.jpp.config.JPPConfig.MAX_REPEAT_Z;
import static dev.melnerel.jpp.config.JPPConfig.MAX_SELECTION_AXIS;
import static dev.melnerel.jpp.config.JPPConfig.MAX_SELECTION_VOLUME;
import static dev.melnerel.jpp.config.JPPConfig.ORIGIN_OFFSET_LIMIT;

import java.util.Locale;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

/**
 * Placement and selection rules backed by the values in {@link JPPConfig}.
 */
public final class JPPRules {

    /** Per-axis origin offset range is -16..16. */
    public static final int MAX_ORIGIN_OFFSET = 16;

    /** Upper bound of the maxSelectionVolume config range. */
    public static final int MAX_SELECTION_VOLUME_CEILING = 100_000;

    /** Largest region preview payload, in bytes. */
    public static final int MAX_REGION_PREVIEW_BYTES = 512 * 1024;

    /** The size and limit are text args; localization owns the wording. */
    public static Component regionPreviewTooBig(long rawBytes) {
        // Argument order is size first, then limit. Both lang files must use them in that order.
        return Component.translatable("justplatformplacer.chat.region.preview_too_big",
                rawBytes, MAX_REGION_PREVIEW_BYTES);
    }

    /** Whether a preview payload exceeds {@link #MAX_REGION_PREVIEW_BYTES}. */
    public static boolean previewTooBig(int previewBytes) {
        // Strictly greater fails, so exactly 524,288 bytes (512 * 1024) passes.
        return previewBytes > MAX_REGION_PREVIEW_BYTES;
    }

    /**
     * Result of validateSelection. Every value except OK counts as a failure.
     */
    public enum SelectionCheck {
        OK, TOO_LARGE, TOO_WIDE, TOO_TALL, EMPTY;

        public boolean failed() {
            return this != OK;
        }

        /** Lang key for this check's reason. */
        public String langKey() {
            // The key comes from the constant name, e.g. TOO_WIDE gives
            // "justplatformplacer.chat.region.too_wide". Renaming a constant changes its lang key.
            return "justplatformplacer.chat.region." + name().toLowerCase(Locale.ROOT);
        }

        /**
         * Failure text with the configured threshold and the observed size.
         */
        public Component message(int dx, int dy, int dz) {
            // The configured threshold comes first and the observed size second. Volume is
            // computed in long, because 4096^3 = 68,719,476,736 overflows int.
            return switch (this) {
                case OK -> Component.empty();
                case TOO_LARGE -> Component.translatable(langKey(),
                        MAX_SELECTION_VOLUME.get(), (long) dx * dy * dz);
                case TOO_WIDE -> Component.translatable(langKey(),
                        MAX_SELECTION_AXIS.get(), Math.max(dx, dz));
                case TOO_TALL -> Component.translatable(langKey(),
                        MAX_SELECTION_AXIS.get(), dy);
                case EMPTY -> Component.translatable(langKey());
            };
        }
    }

    private JPPRules() {}

    // ----- count clamping -----
    public static int clampRepeatX(int requested) {
        return clamp(requested, 1, MAX_REPEAT_X.get());
    }

    public static int clampRepeatZ(int requested) {
        return clamp(requested, 1, MAX_REPEAT_Z.get());
    }

    /** Each component independently clamped to -limit..limit. */
    public static Vec3i clampOffset(Vec3i requested) {
        // With the default of 16, a request of (20, -3, -40) becomes (16, -3, -16).
        int limit = Math.min(ORIGIN_OFFSET_LIMIT.get(), MAX_ORIGIN_OFFSET);
        return new Vec3i(
                clamp(requested.getX(), -limit, limit),
                clamp(requested.getY(), -limit, limit),
                clamp(requested.getZ(), -limit, limit)
        );
    }

    // ----- selection validation -----
    public static SelectionCheck validateSelection(int dx, int dy, int dz) {
        // Checks run in a fixed order and the first hit wins. With an axis limit of 500, a
        // 600x1x600 box reports TOO_WIDE, not TOO_LARGE.
        if (dx <= 0 || dy <= 0 || dz <= 0) {
            return SelectionCheck.EMPTY;
        }
        // Height gets its own reason, separate from width.
        int axisLimit = MAX_SELECTION_AXIS.get();
        if (dy > axisLimit) {
            return SelectionCheck.TOO_TALL;
        }
        if (dx > axisLimit || dz > axisLimit) {
            return SelectionCheck.TOO_WIDE;
        }
        // long, so sides up to the 4096 axis ceiling cannot overflow.
        long volume = (long) dx * dy * dz;
        if (volume > MAX_SELECTION_VOLUME.get()) {
            return SelectionCheck.TOO_LARGE;
        }
        return SelectionCheck.OK;
    }

    /** Validates the box spanned by two corners; empty when it passes, otherwise the failure text. */
    public static Optional<Component> selectionFailure(BlockPos corner1, BlockPos corner2) {
        // Both corners are inclusive. Equal corners give 1, and corners at 0 and 4 give 5.
        int dx = Math.abs(corner1.getX() - corner2.getX()) + 1;
        int dy = Math.abs(corner1.getY() - corner2.getY()) + 1;
        int dz = Math.abs(corner1.getZ() - corner2.getZ()) + 1;
        SelectionCheck check = validateSelection(dx, dy, dz);
        return check.failed() ? Optional.of(check.message(dx, dy, dz)) : Optional.empty();
    }

    /**
     * When min > max, the result is min.
     */
    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }
}
