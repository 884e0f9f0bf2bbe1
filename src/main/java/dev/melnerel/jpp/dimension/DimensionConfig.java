/*
 * Holds the immutable settings of one tiled dimension and converts them between three forms: an
 * NBT compound through CODEC (toTag and fromTag), the four-token config key that DimensionNaming
 * builds and parses, and the registry ids for the dimension type and biome. The time mode picks
 * the dimension type path and alwaysClear picks the biome path. isPublic, mimicSource and creator
 * are not part of the config key, so fromConfigKey takes them as arguments. equals, hashCode and
 * CODEC each cover all seven fields.
 */
package dev.melnerel.jpp.dimension;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import dev.melnerel.jpp.JustPlatformPlacer;

import java.util.Locale;
import java.util.Objects;
import java.util.UUID;

import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.dimension.DimensionType;

import org.jetbrains.annotations.Nullable;

/**
 * Settings of a tiled dimension: time mode, weather, spawn rules, visibility, block mimicry and
 * creator. The time mode picks the dimension type, the weather picks the biome.
 */
public final class DimensionConfig {
    /**
     * Each key is also one of DimensionNaming's time tokens; validatedTime accepts only "day",
     * "night" and "normal", so renaming a key here makes configKey() and dimensionTypeId() throw
     * for that mode.
     */
    public enum TimeMode {
        ETERNAL_DAY("day", 6000),
        ETERNAL_NIGHT("night", 18000),
        /** Regular day/night cycle; never frozen, so its fixed time is {@link Long#MIN_VALUE}. */
        NORMAL("normal", Long.MIN_VALUE);

        private final String key;

        /** Day time the mode is frozen at; {@link Long#MIN_VALUE} for the unfrozen normal mode. */
        private final long fixedTime;

        TimeMode(String key, long fixedTime) {
            this.key = key;
            this.fixedTime = fixedTime;
        }

        public String key() {
            return key;
        }

        public long fixedTime() {
            return fixedTime;
        }

        public boolean isFrozen() {
            return this != NORMAL;
        }

        /**
         * Starting day time: the frozen time, or 1000 for the normal cycle.
         */
        public long initialDayTime() {
            // Example: ETERNAL_NIGHT returns 18000, while NORMAL returns 1000 instead of its
            // Long.MIN_VALUE marker.
            return isFrozen() ? fixedTime : 1000L;
        }

        /**
         * Linear, case-sensitive scan over the three constants. "Day" or an empty string throws
         * IllegalArgumentException.
         */
        public static TimeMode fromKey(String key) {
            for (TimeMode mode : values()) {
                if (mode.key.equals(key)) return mode;
            }
            throw new IllegalArgumentException("Unknown time mode: " + key);
        }
    }

    /**
     * Writes a mode as its key string. Decoding runs fromKey inside xmap, so an unknown string
     * throws out of the codec rather than coming back as a DataResult error.
     */
    public static final Codec<TimeMode> TIME_MODE_CODEC =
            Codec.STRING.xmap(TimeMode::fromKey, TimeMode::key);

    /**
     * Group order matches the seven-argument constructor. The creator is stored as UUID.toString()
     * text and read back through parseUuid, so a malformed creator string throws during decode.
     */
    public static final Codec<DimensionConfig> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            TIME_MODE_CODEC.fieldOf("time_mode").forGetter(config -> config.timeMode),
            Codec.BOOL.fieldOf("always_clear").forGetter(config -> config.alwaysClear),
            Codec.BOOL.fieldOf("allow_monsters").forGetter(config -> config.allowMonsters),
            Codec.BOOL.fieldOf("allow_animals").forGetter(config -> config.allowAnimals),
            Codec.BOOL.fieldOf("is_public").forGetter(DimensionConfig::isPublic),
            // Optional so data without the field decodes with mimic off.
            Codec.BOOL.optionalFieldOf("mimic_blocks", false).forGetter(DimensionConfig::mimicSource),
            Codec.STRING.xmap(DimensionConfig::parseUuid, UUID::toString).fieldOf("creator").forGetter(config -> config.creator)).apply(instance, (timeMode, alwaysClear, allowMonsters, allowAnimals, isPublic, mimicSource, creator) -> new DimensionConfig(
            timeMode, alwaysClear, allowMonsters, allowAnimals, isPublic, mimicSource, creator)));

    /**
     * All fields are final and set only by the constructor, so an instance never changes after it
     * is built.
     */
    private final TimeMode timeMode;
    private final boolean alwaysClear;
    private final boolean allowMonsters;
    private final boolean allowAnimals;
    private final boolean isPublic;
    /** Whether the dimension mimics the source's blocks (stored as mimic_blocks). */
    private final boolean mimicSource;
    private final UUID creator;

    public DimensionConfig(TimeMode timeMode, boolean alwaysClear, boolean allowMonsters,
                           boolean allowAnimals, boolean isPublic, boolean mimicSource,
                           UUID creator) {
        // A null time mode or creator fails here with NullPointerException. equals depends on
        // this, because it calls creator.equals without a null check.
        this.timeMode = Objects.requireNonNull(timeMode, "timeMode");
        this.alwaysClear = alwaysClear;
        this.allowMonsters = allowMonsters;
        this.allowAnimals = allowAnimals;
        this.isPublic = isPublic;
        this.mimicSource = mimicSource;
        this.creator = Objects.requireNonNull(creator, "creator");
    }

    /** Same as the full constructor with mimicSource off. */
    public DimensionConfig(TimeMode timeMode, boolean alwaysClear, boolean allowMonsters,
                           boolean allowAnimals, boolean isPublic, UUID creator) {
        this(timeMode, alwaysClear, allowMonsters, allowAnimals, isPublic, false, creator);
    }

    /** Normal time, clear weather, no spawns, private. */
    public static DimensionConfig defaults(UUID creator) {
        // Its config key is "normal.clear.nomob.nopet", and its biome path is tiled_clear.
        return new DimensionConfig(TimeMode.NORMAL, true, false, false, false, creator);
    }

    public TimeMode timeMode() {
        return timeMode;
    }

    public boolean alwaysClear() {
        return alwaysClear;
    }

    public boolean allowMonsters() {
        return allowMonsters;
    }

    public boolean allowAnimals() {
        return allowAnimals;
    }

    public boolean isPublic() {
        return isPublic;
    }

    public boolean mimicSource() {
        return mimicSource;
    }

    public UUID creator() {
        return creator;
    }

    /** The settings in "day.clear.mob.pet" token form. */
    public String configKey() {
        // Example: ETERNAL_DAY, alwaysClear true, monsters off and animals on give
        // "day.clear.nomob.pet".
        return DimensionNaming.configKey(timeMode.key(), alwaysClear, allowMonsters, allowAnimals);
    }

    /**
     * Builds a config from a config key, with mimicSource off.
     */
    public static DimensionConfig fromConfigKey(String configKey, boolean isPublic, UUID creator) {
        return fromConfigKey(configKey, isPublic, false, creator);
    }

    /**
     * mimicSource is not part of the config key, so the caller supplies it.
     */
    public static DimensionConfig fromConfigKey(String configKey, boolean isPublic, boolean mimicSource, UUID creator) {
        // parseConfigKey has already checked the time token, so TimeMode.fromKey finds a match for
        // any key that gets past this line.
        DimensionNaming.ConfigKey parsed = DimensionNaming.parseConfigKey(configKey);
        return new DimensionConfig(TimeMode.fromKey(parsed.timeKey()), parsed.alwaysClear(),
                parsed.allowMonsters(), parsed.allowAnimals(), isPublic, mimicSource, creator);
    }

    public ResourceKey<DimensionType> dimensionTypeKey() {
        return ResourceKey.create(Registries.DIMENSION_TYPE, dimensionTypeId());
    }

    public ResourceLocation dimensionTypeId() {
        // Example: ETERNAL_NIGHT gives justplatformplacer:tiled_night. JppDimensionEffects
        // registers its sky effects under these same ids.
        return ResourceLocation.fromNamespaceAndPath("justplatformplacer",
                DimensionNaming.dimensionTypePath(timeMode.key()));
    }

    public ResourceKey<Biome> biomeKey() {
        return ResourceKey.create(Registries.BIOME, biomeId());
    }

    public ResourceLocation biomeId() {
        // Example: alwaysClear false gives justplatformplacer:tiled_rain.
        return ResourceLocation.fromNamespaceAndPath("justplatformplacer",
                DimensionNaming.biomePath(alwaysClear));
    }

    /**
     * Encodes with {@link #CODEC}; throws if encoding fails or does not yield a compound.
     */
    public CompoundTag toTag() {
        // encodeStart with NbtOps returns a DataResult. The error text from that result is put in
        // the exception message when no result is present.
        DataResult<Tag> encoded = CODEC.encodeStart(NbtOps.INSTANCE, this);
        Tag tag = encoded.result().orElseThrow(() ->
                new IllegalStateException("DimensionConfig did not encode: " + encoded.error()));
        // The record codec is expected to produce a compound, but the type is still checked so
        // callers always receive a CompoundTag.
        if (tag instanceof CompoundTag compound) {
            return compound;
        }
        throw new IllegalStateException("DimensionConfig did not encode to a compound: " + tag);
    }

    /** Returns null for an absent or unreadable tag; decode errors are logged. */
    @Nullable
    public static DimensionConfig fromTag(@Nullable Tag tag) {
        // Both null and a non-compound tag land here and return null without logging anything.
        if (!(tag instanceof CompoundTag compound)) {
            return null;
        }
        // resultOrPartial logs the error and keeps any partial result. Only when nothing at all
        // decodes does orElse turn the empty result into null.
        return CODEC.decode(NbtOps.INSTANCE, compound)
                .resultOrPartial(error -> JustPlatformPlacer.LOGGER.warn("Unreadable dimension config: {}", error))
                .map(Pair::getFirst)
                .orElse(null);
    }

    private static UUID parseUuid(String value) {
        return UUID.fromString(value.toLowerCase(Locale.ROOT));
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        // Enum constants are compared by identity. The creator is compared by value.
        return other instanceof DimensionConfig config && timeMode == config.timeMode
                && alwaysClear == config.alwaysClear && allowMonsters == config.allowMonsters
                && allowAnimals == config.allowAnimals && isPublic == config.isPublic
                && mimicSource == config.mimicSource
                && creator.equals(config.creator);
    }

    @Override
    public int hashCode() {
        return Objects.hash(timeMode, alwaysClear, allowMonsters, allowAnimals, isPublic, mimicSource, creator);
    }

    @Override
    public String toString() {
        // configKey() cannot throw here, because every TimeMode key passes DimensionNaming's time
        // check.
        return "DimensionConfig[" + configKey() + " public=" + isPublic
                + " mimic=" + mimicSource + " creator=" + creator + "]";
    }
}
