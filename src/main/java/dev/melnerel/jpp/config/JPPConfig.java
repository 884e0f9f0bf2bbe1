package dev.melnerel.jpp.config;

import net.neoforged.fml.ModContainer;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Mod tunables, registered as a STARTUP config.
 */
public final class JPPConfig {

    /**
     * Built last in the static block, after every value below has been defined on the builder.
     */
    public static final ModConfigSpec SPEC;

    // ----- placement ([placement]) -----
    public static final ModConfigSpec.IntValue MAX_REPEAT_X;

    /**
     * Upper bound for clampRepeatZ. The range starts at 1, so the clamp always has max >= min.
     * MAX_REPEAT_X follows the same rule.
     */
    public static final ModConfigSpec.IntValue MAX_REPEAT_Z;

    /**
     * Milliseconds per tick, 1..50. The 50 ms ceiling is one whole tick at 20 ticks per second.
     */
    public static final ModConfigSpec.IntValue CLEAR_MILLIS_PER_TICK;

    /** Maximum blocks placed per tick. */
    public static final ModConfigSpec.IntValue BLOCKS_PER_TICK;
    /** Per-axis origin offset limit, at most {@link JPPRules#MAX_ORIGIN_OFFSET}. */
    public static final ModConfigSpec.IntValue ORIGIN_OFFSET_LIMIT;

    // ----- selection ([selection]) -----
    public static final ModConfigSpec.IntValue MAX_SELECTION_VOLUME;

    /**
     * Per-axis limit for validateSelection. Height and the two horizontal sides are each checked
     * against it.
     */
    public static final ModConfigSpec.IntValue MAX_SELECTION_AXIS;

    /** Whether switching to clear mode needs a second, confirming click. */
    public static final ModConfigSpec.BooleanValue CLEAR_MODE_REQUIRES_SECONDARY_CONFIRM;

    // ----- dimension ([dimension]) -----
    /** Whether dimension mode is available. */
    public static final ModConfigSpec.BooleanValue ALLOW_DIMENSION_MODE;

    /** Number of dimensions a single player may own. */
    public static final ModConfigSpec.IntValue MAX_DIMENSIONS_PER_PLAYER;

    /**
     * Number of ordinals probed per creator before a new id is refused. Freed ids are reused when
     * dimensions are deleted; a creator asking for more dimensions than fit the pool gets the
     * dimension.noIds refusal.
     */
    public static final ModConfigSpec.IntValue DIMENSION_POOL_SIZE;

    static {
        // Each push opens a TOML table that the following defines go into. Every push needs a
        // matching pop before the next section.
        ModConfigSpec.Builder builder = new ModConfigSpec.Builder();

        builder.comment("placement").push("placement");
        MAX_REPEAT_X = builder.comment("maxRepeatX")
            .defineInRange("maxRepeatX", 4096, 1, 1_048_576);
        MAX_REPEAT_Z = builder.comment("maxRepeatZ")
            .defineInRange("maxRepeatZ", 4096, 1, 1_048_576);
        CLEAR_MILLIS_PER_TICK = builder
            .comment("每台放置器扫描和清空的 tick 时间预算，单次世界调用不能抢占")
            .defineInRange("clearMillisPerTick", 4, 1, 50);
        BLOCKS_PER_TICK = builder.comment("blocksPerTick")
            .defineInRange("blocksPerTick", 8192, 1, 1_048_576);
        // The range ceiling is the same constant that clampOffset applies with Math.min.
        ORIGIN_OFFSET_LIMIT = builder.comment("originOffsetLimit")
            .defineInRange("originOffsetLimit", 16, 0, JPPRules.MAX_ORIGIN_OFFSET);
        builder.pop();

        builder.comment("selection").push("selection");
        // The ceiling equals the default of 100,000, so the config can only lower the volume
        // limit.
        MAX_SELECTION_VOLUME = builder.comment("maxSelectionVolume")
            .defineInRange("maxSelectionVolume", 100_000, 1, JPPRules.MAX_SELECTION_VOLUME_CEILING);
        MAX_SELECTION_AXIS = builder.comment("maxSelectionAxis")
            .defineInRange("maxSelectionAxis", 500, 1, 4096);
        builder.pop();

        builder.comment("interaction").push("interaction");
        CLEAR_MODE_REQUIRES_SECONDARY_CONFIRM = builder.comment("clearModeRequiresSecondaryConfirm")
            .define("clearModeRequiresSecondaryConfirm", true);
        builder.pop();

        builder.comment("dimension").push("dimension");
        ALLOW_DIMENSION_MODE = builder.comment("allowDimensionMode")
            .define("allowDimensionMode", true);
        // Unlike the other counts, this range starts at 0.
        MAX_DIMENSIONS_PER_PLAYER = builder.comment("maxDimensionsPerPlayer")
            .defineInRange("maxDimensionsPerPlayer", 16, 0, 4096);
        DIMENSION_POOL_SIZE = builder.comment(
                "dimensionPoolSize",
                "ordinals probed per creator before a new id is refused; ids are recycled when a "
                    + "dimension is deleted, so raise this together with maxDimensionsPerPlayer - "
                    + "a creator asking for more dimensions than this gets the dimension.noIds refusal")
            .defineInRange("dimensionPoolSize", 96, 1, 4096);
        builder.pop();

        SPEC = builder.build();
    }

    /** Registers the spec on the mod container. */
    public static void register(ModContainer container) {
        // A STARTUP config is read once at startup from the config folder, not per world.
        container.registerConfig(ModConfig.Type.STARTUP, SPEC);
    }

    /**
     * Holds static values only.
     */
    private JPPConfig() {}
}
