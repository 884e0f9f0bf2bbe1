/*
 * Checks the string shapes used for dimensions. Config keys are joined from time, weather, mob and
 * pet words, and the time and weather words name dimension type and biome files shipped on the
 * classpath. Paths start with d_ and are built from a player's UUID and an index. Display names
 * are the ones players type.
 */
package dev.melnerel.jpp.dimension;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.UUID;

import org.junit.jupiter.api.Test;

class DimensionNamingTest {
    @Test
    void configKeysRoundTripAndNameShippedData() {
        // The three flags map to rain (false), mob (true) and nopet (false).
        String key = DimensionNaming.configKey("night", false, true, false);
        assertEquals("night.rain.mob.nopet", key);
        assertEquals(new DimensionNaming.ConfigKey("night", false, true, false), DimensionNaming.parseConfigKey(key));
        assertEquals(new DimensionNaming.ConfigKey("day", true, false, true), DimensionNaming.parseConfigKey("day.clear.nomob.pet"));
        // Keys with only three parts, an unknown weather word or an unknown time are refused.
        assertThrows(IllegalArgumentException.class, () -> DimensionNaming.parseConfigKey("day.clear.mob"));
        assertThrows(IllegalArgumentException.class, () -> DimensionNaming.parseConfigKey("day.sunny.mob.pet"));
        assertThrows(IllegalArgumentException.class, () -> DimensionNaming.parseConfigKey("dusk.clear.mob.pet"));
        for (String time : new String[] {"day", "night", "normal"}) {
            // Each time word names a dimension type file on the classpath.
            assertNotNull(getClass().getResource("/data/justplatformplacer/dimension_type/" + DimensionNaming.dimensionTypePath(time) + ".json"));
        }
        assertNotNull(getClass().getResource("/data/justplatformplacer/worldgen/biome/" + DimensionNaming.biomePath(true) + ".json"));
        assertNotNull(getClass().getResource("/data/justplatformplacer/worldgen/biome/" + DimensionNaming.biomePath(false) + ".json"));
    }

    @Test
    void dimensionPathsAndNamesStayInShape() {
        String path = DimensionNaming.dimensionPath(UUID.fromString("0123abcd-4567-89ef-0123-456789abcdef"), 7);
        // The path keeps the first twelve hex digits of the UUID without the hyphen, so
        // 0123abcd-4567 becomes 0123abcd4567, followed by _7 for the index.
        assertEquals("d_0123abcd4567_7", path);
        assertTrue(DimensionNaming.isAllocatablePath(path));
        // A negative index is refused.
        assertThrows(IllegalArgumentException.class, () -> DimensionNaming.dimensionPath(new UUID(0, 0), -1));
        // A wrong prefix, uppercase letters, dots and a 65-character path each fail.
        assertFalse(DimensionNaming.isAllocatablePath("x_0123abcd4567_7"));
        assertFalse(DimensionNaming.isAllocatablePath("d_ABC"));
        assertFalse(DimensionNaming.isAllocatablePath("d_a..b"));
        assertFalse(DimensionNaming.isAllocatablePath("d_" + "a".repeat(63)));

        // Only the ends are trimmed; the inner double space stays.
        assertEquals("My  World", DimensionNames.require("  My  World "));
        assertEquals("a".repeat(48), DimensionNames.require("a".repeat(48)));
        // 48 characters is the longest name accepted.
        assertThrows(IllegalArgumentException.class, () -> DimensionNames.require("a".repeat(49)));
        assertThrows(IllegalArgumentException.class, () -> DimensionNames.require("   "));
        // Blank names, line breaks and section-sign formatting codes are refused.
        assertThrows(IllegalArgumentException.class, () -> DimensionNames.require("bad\nname"));
        assertThrows(IllegalArgumentException.class, () -> DimensionNames.require("\u00a7cred"));
    }
}
