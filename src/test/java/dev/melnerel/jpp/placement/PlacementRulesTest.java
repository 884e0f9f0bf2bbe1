/*
 * Pastes a fixed 2 x 2 x 3 snapshot through PlacementJob and records each emitted cell by world
 * position, in order. The tests check walk order, air skipping, chunked stepping, rotation by
 * facing, clamping of repeats and offsets, and refusals at the world edge and build height.
 */
package dev.melnerel.jpp.placement;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.melnerel.jpp.region.RegionSnapshot;
import dev.melnerel.jpp.region.TilingMath;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.IntPredicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import org.junit.jupiter.api.Test;

class PlacementRulesTest {
    private static final BlockState AIR = Blocks.AIR.defaultBlockState();
    private static final BlockState STONE = Blocks.STONE.defaultBlockState();
    private static final BlockState DIRT = Blocks.DIRT.defaultBlockState();
    private static final BlockState GLASS = Blocks.GLASS.defaultBlockState();
    // 2 x 2 x 3, Y-major
    private static final RegionSnapshot REGION = RegionSnapshot.of(new BlockPos(2, 2, 3),
            List.of(STONE, DIRT, AIR, GLASS, STONE, AIR, AIR, STONE, STONE, DIRT, AIR, GLASS));
    private static final BlockPos PLACER = new BlockPos(10, 70, 20);
    /**
     * Region cell (0, 0, 0) lands here for every facing when no offset is given.
     */
    private static final BlockPos ANCHOR = PLACER.below();

    /**
     * Every job built here keeps repeat Z 1, real blocks and the 4096 cap.
     */
    private static PlacementJob job(BlockPos placer, int repeatX, Vec3i offset, Planter planter, PasteFacing facing) {
        return PlacementJob.atPlacer(REGION, placer, repeatX, 1, offset, planter, Materialize.REAL_BLOCKS, 4096, facing);
    }

    private static PlacementJob job(BlockPos placer, Planter planter, PasteFacing facing) {
        return job(placer, 1, Vec3i.ZERO, planter, facing);
    }

    /**
     * Drains the sequence in one advance; the LinkedHashMap keeps emission order, and each palette
     * index becomes its state.
     */
    private static Map<BlockPos, BlockState> paste(PlacementJob job) {
        Map<BlockPos, BlockState> out = new LinkedHashMap<>();
        job.sequence().advance(Integer.MAX_VALUE, (x, y, z, i) -> out.put(new BlockPos(x, y, z), job.snapshot().paletteState(i)));
        return out;
    }

    @Test
    void sequenceWalksZThenXThenYAndSkipsOnlyAir() {
        // Repeat X 2 lays the 2-wide region twice along X: 4 x 2 x 3 = 24 cells, air included for
        // PLATFORM_CLEAR.
        PlacementJob clearJob = job(PLACER, 2, Vec3i.ZERO, Planter.PLATFORM_CLEAR, PasteFacing.SOUTH);
        Map<BlockPos, BlockState> clear = paste(clearJob);
        List<BlockPos> order = new ArrayList<>();
        for (int y = 0; y < 2; y++) {
            for (int x = 0; x < 4; x++) {
                for (int z = 0; z < 3; z++) {
                    order.add(ANCHOR.offset(x, y, z));
                    assertEquals(REGION.stateAt(x % 2, y, z), clear.get(ANCHOR.offset(x, y, z)));
                }
            }
        }
        assertEquals(order, List.copyOf(clear.keySet()));
        assertEquals(24, clearJob.totalOps());

        PlacementJob platform = job(PLACER, 2, Vec3i.ZERO, Planter.PLATFORM, PasteFacing.SOUTH);
        // Four of the 12 region cells are air, so PLATFORM gets 2 x 8 = 16 cells, in the same
        // order minus air.
        List<BlockPos> solid = order.stream().filter(pos -> !clear.get(pos).isAir()).toList();
        assertEquals(16, platform.totalOps());
        PlacementSequence sequence = platform.sequence();
        assertEquals(16, sequence.total());
        List<BlockPos> stepped = new ArrayList<>();
        PlacementSequence.Cell sink = (x, y, z, i) -> stepped.add(new BlockPos(x, y, z));
        // The first advance, asked for 5, reports 4; chunks of 3 then drain the rest, and the
        // steps must match the non-air order.
        assertEquals(4, sequence.advance(5, sink));
        while (!sequence.isExhausted()) {
            sequence.advance(3, sink);
        }
        assertEquals(solid, stepped);
    }

    @Test
    void facingTurnsPatternAroundAnchor() {
        // world step of the region's +X, then of its +Z
        Map<PasteFacing, int[]> axes = Map.of(
                PasteFacing.SOUTH, new int[] {1, 0, 0, 1},
                PasteFacing.WEST, new int[] {0, 1, -1, 0},
                PasteFacing.NORTH, new int[] {-1, 0, 0, -1},
                PasteFacing.EAST, new int[] {0, -1, 1, 0});
        axes.forEach((facing, a) -> {
            PlacementJob job = job(PLACER, 2, Vec3i.ZERO, Planter.PLATFORM_CLEAR, facing);
            Map<BlockPos, BlockState> cells = paste(job);
            assertEquals(STONE, cells.get(ANCHOR), facing.name());
            // Y-major storage puts GLASS at region (1, 0, 0) and DIRT at (0, 0, 1); two X steps
            // wrap to the second tile's column 0, STONE again.
            assertEquals(GLASS, cells.get(ANCHOR.offset(a[0], 0, a[1])));
            assertEquals(STONE, cells.get(ANCHOR.offset(2 * a[0], 0, 2 * a[1])));
            assertEquals(DIRT, cells.get(ANCHOR.offset(a[2], 0, a[3])));
            assertFalse(cells.containsKey(ANCHOR.offset(-a[0], 0, -a[1])));
            assertFalse(cells.containsKey(ANCHOR.offset(-a[2], 0, -a[3])));
            BlockPos min = job.placementOrigin();
            BlockPos max = job.worldMax();
            assertTrue(cells.containsKey(min) && cells.containsKey(max));
            assertEquals(24, cells.size());
            assertEquals(24, (max.getX() - min.getX() + 1) * (max.getY() - min.getY() + 1) * (max.getZ() - min.getZ() + 1));
        });
    }

    @Test
    void jobClampsAndRefusesOutsideWorldOrHeight() {
        // Repeat X 0 rises to 1, repeat Z 999_999 falls to 4096, and the origin is anchor (10, 69,
        // 20) plus (16, -16, 3): X and Y offsets held to 16, Z kept.
        PlacementJob clamped = PlacementJob.atPlacer(REGION, PLACER, 0, 999_999, new Vec3i(100, -100, 3),
                Planter.PLATFORM, Materialize.REAL_BLOCKS, 4096, PasteFacing.SOUTH);
        assertEquals(1, clamped.repeatX());
        assertEquals(4096, clamped.repeatZ());
        assertEquals(new BlockPos(26, 53, 23), clamped.placementOrigin());

        // an X nudge moves the footprint but keeps the pattern phased to the anchor column
        Map<BlockPos, BlockState> nudged = paste(job(PLACER, 1, new Vec3i(1, 0, 0), Planter.PLATFORM_CLEAR, PasteFacing.SOUTH));
        // Phase counts from the anchor: anchor + 1 is region column 1 (GLASS), and anchor + 2
        // wraps to column 0 (STONE).
        assertEquals(GLASS, nudged.get(ANCHOR.offset(1, 0, 0)));
        assertEquals(STONE, nudged.get(ANCHOR.offset(2, 0, 0)));

        BlockPos east = new BlockPos(29_999_999, 70, 0);
        // One 2-wide tile from X 29_999_999 ends at 30_000_000 and is allowed; two tiles would end
        // at 30_000_002 and are refused.
        assertEquals(30_000_000, job(east, Planter.PLATFORM, PasteFacing.SOUTH).worldMax().getX());
        assertThrows(TilingMath.OutsideAddressableWorld.class, () -> job(east, 2, Vec3i.ZERO, Planter.PLATFORM, PasteFacing.SOUTH));
        // NORTH runs region +X toward -X, so from -30_000_000 the tile reaches -30_000_001.
        assertThrows(TilingMath.OutsideAddressableWorld.class, () -> job(new BlockPos(-30_000_000, 70, 0), Planter.PLATFORM, PasteFacing.NORTH));

        // The anchor is one below the placer and the region is 2 tall: placer Y -63 fills -64..-63
        // and 319 fills 318..319, while -64 or 320 puts a cell outside [-64, 320).
        IntPredicate fits = y -> job(new BlockPos(0, y, 0), Planter.PLATFORM, PasteFacing.SOUTH).insideBuildHeight(-64, 320);
        assertTrue(fits.test(-63) && fits.test(319));
        assertFalse(fits.test(-64) || fits.test(320));
        // Placer -48 gives anchor -49, and the -16 Y offset lowers the origin to -65.
        assertFalse(job(new BlockPos(0, -48, 0), 1, new Vec3i(0, -16, 0), Planter.PLATFORM, PasteFacing.SOUTH).insideBuildHeight(-64, 320));
    }
}
