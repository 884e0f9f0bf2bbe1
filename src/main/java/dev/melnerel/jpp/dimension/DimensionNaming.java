/*
 * Builds and parses the dot-separated settings key (time, weather, monsters, animals) and maps its
 * time and weather tokens to the fixed tiled_ dimension type and biome paths. It also builds
 * per-creator dimension paths of the form d_<12 hex digits>_<ordinal> and checks whether a path
 * has that allocated shape. Each builder and parser validates its inputs and throws
 * IllegalArgumentException on empty text or an unknown token.
 */
package dev.melnerel.jpp.dimension;

import java.util.Objects;
import java.util.Set;
import java.util.UUID;

/**
 * Config keys and resource paths for tiled dimensions, built from plain strings.
 */
public final class DimensionNaming {
    public static final char KEY_SEPARATOR = '.';
    public static final String TIME_DAY = "day";
    public static final String TIME_NIGHT = "night";
    public static final String TIME_NORMAL = "normal";
    public static final String CLEAR = "clear";
    public static final String RAIN = "rain";
    public static final String MONSTERS = "mob";
    public static final String NO_MONSTERS = "nomob";
    public static final String ANIMALS = "pet";
    public static final String NO_ANIMALS = "nopet";

    public static final String JSON_PREFIX = "tiled_";
    public static final String DIMENSION_PATH_PREFIX = "d_";
    public static final int UUID_PREFIX_LENGTH = 12;

    public static final int MAX_PATH_LENGTH = 64;
    /**
     * These counts equal the sizes of DIMENSION_TYPE_PATHS and BIOME_PATHS below. Nothing in this
     * class ties them together.
     */
    public static final int DIMENSION_TYPE_COUNT = 3;
    public static final int BIOME_COUNT = 2;

    public static final Set<String> DIMENSION_TYPE_PATHS = Set.of(
            JSON_PREFIX + TIME_DAY,
            JSON_PREFIX + TIME_NIGHT,
            JSON_PREFIX + TIME_NORMAL);
    public static final Set<String> BIOME_PATHS = Set.of(
            JSON_PREFIX + CLEAR,
            JSON_PREFIX + RAIN);

    /**
     * Lowercase letters, digits, underscore, hyphen and dot. '/' is left out, so an accepted path
     * has no subdirectory.
     */
    private static final String PATH_ALPHABET = "abcdefghijklmnopqrstuvwxyz0123456789_-.";

    private DimensionNaming() {
    }

    /**
     * Tokens are always joined in the order time, weather, monsters, animals, and parseConfigKey
     * reads them back in that order.
     */
    public static String configKey(String timeKey, boolean alwaysClear, boolean allowMonsters, boolean allowAnimals) {
        return join(validatedTime(timeKey),
                alwaysClear ? CLEAR : RAIN,
                allowMonsters ? MONSTERS : NO_MONSTERS,
                allowAnimals ? ANIMALS : NO_ANIMALS);
    }

    public record ConfigKey(String timeKey, boolean alwaysClear, boolean allowMonsters, boolean allowAnimals) {
    }

    public static ConfigKey parseConfigKey(String key) {
        // The -1 limit keeps trailing empty parts. "day.clear.mob.pet." splits into 5 parts and
        // fails the count check instead of passing as 4.
        String[] parts = requireText(key, "configKey").split("\\.", -1);
        if (parts.length != 4) {
            throw new IllegalArgumentException("Config key needs 4 parts, got " + describeParts(parts));
        }

        String time = parts[0];
        // The call only validates; the original token is kept, since validatedTime returns the
        // same string.
        validatedTime(time);
        return new ConfigKey(time,
                flag(parts[1], CLEAR, RAIN, "alwaysClear"),
                flag(parts[2], MONSTERS, NO_MONSTERS, "allowMonsters"),
                flag(parts[3], ANIMALS, NO_ANIMALS, "allowAnimals"));
    }

    /**
     * The match is exact and case-sensitive, so "MOB" is rejected.
     */
    private static boolean flag(String part, String trueToken, String falseToken, String axis) {
        if (trueToken.equals(part)) {
            return true;
        }
        if (falseToken.equals(part)) {
            return false;
        }
        throw new IllegalArgumentException("Unknown " + axis + " flag in config key: " + part);
    }

    public static String dimensionTypePath(String timeKey) {
        return JSON_PREFIX + validatedTime(timeKey);
    }

    public static String biomePath(boolean alwaysClear) {
        return JSON_PREFIX + (alwaysClear ? CLEAR : RAIN);
    }

    /** Prefix, the first 12 hex digits of the creator UUID, and the allocation ordinal. */
    public static String dimensionPath(UUID creator, int ordinal) {
        Objects.requireNonNull(creator, "creator");
        if (ordinal < 0) {
            throw new IllegalArgumentException("Dimension ordinal must be >= 0, got " + ordinal);
        }
        String compact = creator.toString().replace("-", "");
        return DIMENSION_PATH_PREFIX + compact.substring(0, UUID_PREFIX_LENGTH) + "_" + ordinal;
    }

    /** Whether the path has the shape of an allocated dimension path, not whether the dimension exists. */
    public static boolean isAllocatablePath(String path) {
        // The shortest accepted path is 3 characters: the prefix plus one more.
        if (path == null || path.length() < DIMENSION_PATH_PREFIX.length() + 1
                || path.length() > MAX_PATH_LENGTH || !path.startsWith(DIMENSION_PATH_PREFIX)) {
            return false;
        }
        for (int i = 0; i < path.length(); i++) {
            if (PATH_ALPHABET.indexOf(path.charAt(i)) < 0) {
                return false;
            }
        }
        // Paths containing a double dot, such as d_a..b, are rejected even though every character
        // is in the alphabet.
        return !path.contains("..");
    }

    /**
     * The comparison is exact. An empty or null argument throws instead of returning false.
     */
    public static boolean isAllocatableNamespace(String namespace, String modNamespace) {
        return requireText(namespace, "namespace").equals(requireText(modNamespace, "modNamespace"));
    }

    private static String validatedTime(String timeKey) {
        String key = requireText(timeKey, "timeKey");
        if (!TIME_DAY.equals(key) && !TIME_NIGHT.equals(key) && !TIME_NORMAL.equals(key)) {
            throw new IllegalArgumentException("Unknown time mode: " + key);
        }
        return key;
    }

    private static String requireText(String value, String what) {
        if (value == null || value.isEmpty()) {
            throw new IllegalArgumentException(what + " must not be empty");
        }
        return value;
    }

    /**
     * Separators go only between parts, so there is never a leading or trailing dot.
     */
    private static String join(String... parts) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < parts.length; i++) {
            if (i > 0) {
                out.append(KEY_SEPARATOR);
            }
            out.append(parts[i]);
        }
        return out.toString();
    }

    /**
     * Used only in the error message. Example: parts day, clear, mob give "day/clear/mob".
     */
    private static String describeParts(String[] parts) {
        return String.join("/", parts);
    }
}
