/*
 * Checks the rule helpers in JPPRules against the default config, which is loaded once for the
 * class. selectionFailure returns empty for a box within the limits. Otherwise it returns a
 * translatable message that names one limit, with its maximum and the actual size. The clamp
 * helpers bound repeats and offsets, and previewTooBig caps the size of the preview.
 */
package dev.melnerel.jpp.config;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.network.chat.TranslatableContents;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModLoader;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ConfigRulesTest {
    @BeforeAll
    static void load(@TempDir Path dir) {
        ModLoader.load(dir, Dist.CLIENT);
    }

    private static TranslatableContents failure(int x, int y, int z) {
        return (TranslatableContents) JPPRules.selectionFailure(new BlockPos(0, 0, 0), new BlockPos(x, y, z)).orElseThrow().getContents();
    }

    @Test
    void selectionFailureNamesEachLimit() {
        // Corners may come in either order. 100 x 10 x 100 = 100,000 is exactly at the volume
        // limit and is accepted, as is an axis 500 blocks long.
        assertEquals(Optional.empty(), JPPRules.selectionFailure(new BlockPos(99, 9, 99), new BlockPos(0, 0, 0)));
        assertEquals(Optional.empty(), JPPRules.selectionFailure(new BlockPos(0, 0, 0), new BlockPos(499, 0, 0)));
        // 100 x 11 x 100 = 110,000, reported as the int limit followed by the long size.
        TranslatableContents large = failure(-99, 10, 99);
        assertEquals("justplatformplacer.chat.region.too_large", large.getKey());
        assertArrayEquals(new Object[] {100_000, 110_000L}, large.getArgs());
        TranslatableContents wide = failure(0, 0, -500);
        assertEquals("justplatformplacer.chat.region.too_wide", wide.getKey());
        // 0 to -500 spans 501 blocks, against a limit of 500.
        assertArrayEquals(new Object[] {500, 501}, wide.getArgs());
        // This box is both 601 wide and 501 tall; too tall is the failure reported.
        assertEquals("justplatformplacer.chat.region.too_tall", failure(600, 500, 0).getKey());
    }

    @Test
    void clampsRepeatsOffsetAndPreview() {
        assertEquals(1, JPPRules.clampRepeatX(0));
        assertEquals(4096, JPPRules.clampRepeatX(999_999));
        assertEquals(1, JPPRules.clampRepeatZ(-5));
        assertEquals(4096, JPPRules.clampRepeatZ(999_999));
        // Each axis is clamped to -16..16 on its own.
        assertEquals(new Vec3i(16, -16, 5), JPPRules.clampOffset(new Vec3i(100, -100, 5)));
        // 524,288 is allowed; one more is too big.
        assertFalse(JPPRules.previewTooBig(512 * 1024));
        assertTrue(JPPRules.previewTooBig(512 * 1024 + 1));
    }
}
