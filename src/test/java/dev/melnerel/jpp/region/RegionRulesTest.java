/*
 * Checks the region layer against a server started once with the mod loaded: tiling and box
 * arithmetic, snapshot palettes, rotation, tag round trips and hashes, and capture. Capture
 * refuses a Mimic before a block entity and a block entity before a fluid, shown by removing each
 * in turn.
 */
package dev.melnerel.jpp.region;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.melnerel.jpp.block.MimicBlock;
import dev.melnerel.jpp.registry.JPPBlocks;

import java.nio.file.Path;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.TranslatableContents;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModLoader;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RegionRulesTest {
    private static final BlockState AIR = Blocks.AIR.defaultBlockState();
    private static final BlockState STONE = Blocks.STONE.defaultBlockState();
    private static final BlockState DIRT = Blocks.DIRT.defaultBlockState();
    private static final BlockState GLASS = Blocks.GLASS.defaultBlockState();
    private static final BlockState CHEST = Blocks.CHEST.defaultBlockState();
    private static final BlockState WATER = Blocks.WATER.defaultBlockState();

    static MinecraftServer server;

    @BeforeAll
    static void load(@TempDir Path dir) {
        ModLoader.load(dir, Dist.CLIENT);
        server = new MinecraftServer(dir.resolve("world"));
        server.start();
    }

    private static String key(Component component) {
        return ((TranslatableContents) component.getContents()).getKey();
    }

    @Test
    void tilingAndBoxMath() {
        // The results fit floorMod(second - first, size): -1 - 0 gives 2, and 4e9 gives 1, which
        // an int-wrapped difference would not (it gives 0).
        assertEquals(2, TilingMath.localAxis(0, -1, 3));
        assertEquals(1, TilingMath.localAxis(-2_000_000_000, 2_000_000_000, 3));
        // Position (1, 2, 3) in a 3 x 5 x 4 box: (y * sizeX + x) * sizeZ + z = 31, with Y
        // outermost and Z innermost.
        assertEquals((2 * 3 + 1) * 4 + 3, TilingMath.flatIndex(1, 2, 3, 3, 5, 4));
        // The full ±30_000_000 square at Y -64..319 passes; one block further on X throws.
        TilingMath.checkWorldFits(-30_000_000, -64, -30_000_000, 30_000_000, 319, 30_000_000);
        assertThrows(TilingMath.OutsideAddressableWorld.class, () -> TilingMath.checkWorldFits(0, 0, 0, 30_000_001, 0, 0));

        RegionBox box = RegionBox.ofCorners(5, 10, -2, 3, 8, 1);
        // Corners in any order give min (3, 8, -2) and inclusive size 3 x 3 x 4.
        assertEquals(new RegionBox(3, 8, -2, 3, 3, 4), box);
        // World (5, 9, 1) is local (2, 1, 3): (1 * 3 + 2) * 4 + 3 = 23.
        assertEquals((1 * 3 + 2) * 4 + 3, box.localIndex(5, 9, 1));
        // Y -100..-54 is clipped at the floor -64, leaving 11 layers; a range wholly above 320
        // collapses to the top layer 319.
        assertEquals(new RegionBox(0, -64, 0, 1, 11, 1), RegionBox.normalizedCaptureBox(0, -54, 0, 0, -100, 0, -64, 320));
        assertEquals(new RegionBox(0, 319, 0, 1, 1, 1), RegionBox.normalizedCaptureBox(0, 400, 0, 0, 500, 0, -64, 320));
    }

    @Test
    void snapshotKeepsAirSlotRotationAndTag() {
        // 2 x 1 x 3, Y-major: x0 = stone, air, dirt; x1 = glass, chest, stone
        RegionSnapshot region = RegionSnapshot.of(new BlockPos(2, 1, 3), List.of(STONE, AIR, DIRT, GLASS, CHEST, STONE));
        // Distinct states in first-seen order: the second STONE reuses index 0, and air keeps its
        // own slot, index 1.
        assertEquals(List.of(STONE, AIR, DIRT, GLASS, CHEST), region.palette());
        assertEquals(1, region.airPaletteIndex());
        // Only non-air cells count: six cells, one of them air.
        assertEquals(5, region.blockCount());
        assertEquals(2, RegionSnapshot.of(new BlockPos(1, 2, 1), List.of(STONE, DIRT)).blockCount());

        RegionSnapshot turned = region.rotated(1);
        // A quarter turn swaps the X and Z sizes, sends (x, z) to (2 - z, x) and turns each state
        // clockwise.
        assertEquals(new BlockPos(3, 1, 2), turned.size());
        for (int x = 0; x < 2; x++) {
            for (int z = 0; z < 3; z++) {
                assertEquals(region.stateAt(x, 0, z).rotate(Rotation.CLOCKWISE_90), turned.stateAt(2 - z, 0, x));
            }
        }
        // Turned (1, 0, 1) is the old (1, 0, 1), the chest, whose default NORTH facing becomes
        // EAST.
        assertEquals(Direction.EAST, turned.stateAt(1, 0, 1).getValue(ChestBlock.FACING));
        assertEquals(region, turned.rotated(3));

        var registries = server.registryAccess();
        CompoundTag tag = region.toTag(registries);
        RegionSnapshot back = RegionSnapshot.fromTag(tag, registries);
        assertEquals(region, back);
        assertEquals(region.contentHash(), back.contentHash());
        // A chest facing SOUTH changes the hash, so the hash covers block state properties;
        // rotation changes it too.
        assertNotEquals(region.contentHash(), RegionSnapshot.of(new BlockPos(2, 1, 3),
                List.of(STONE, AIR, DIRT, GLASS, CHEST.setValue(ChestBlock.FACING, Direction.SOUTH), STONE)).contentHash());
        assertNotEquals(region.contentHash(), turned.contentHash());
        // Palette entry 2 is DIRT; naming an unknown block there loads it as air, so cell (0, 0,
        // 2) reads AIR.
        tag.getList(RegionSnapshot.KEY_PALETTE, Tag.TAG_COMPOUND).getCompound(2).putString("Name", "minecraft:nope");
        assertEquals(AIR, RegionSnapshot.fromTag(tag, registries).stateAt(0, 0, 2));
        tag.remove(RegionSnapshot.KEY_INDICES);
        assertThrows(IllegalArgumentException.class, () -> RegionSnapshot.fromTag(tag, registries));

        assertThrows(FluidRule.FluidInRegionException.class, () -> RegionSnapshot.of(new BlockPos(1, 1, 1), List.of(WATER)));
        // An index past a one-entry palette and an index array shorter than the two cells of the
        // size are both refused.
        assertThrows(IllegalArgumentException.class, () -> new RegionSnapshot(new BlockPos(1, 1, 1), List.of(STONE), new int[] {1}));
        assertThrows(IllegalArgumentException.class, () -> new RegionSnapshot(new BlockPos(2, 1, 1), List.of(STONE), new int[] {0}));
    }

    @Test
    void captureRefusesMimicThenBlockEntityThenFluid() {
        ServerLevel level = server.overworld();
        RegionBox box = new RegionBox(0, 100, 0, 3, 2, 3);
        BlockState mimic = JPPBlocks.MIMIC_BLOCK.get().defaultBlockState();
        BlockPos mimicPos = new BlockPos(2, 100, 1);
        List<BlockPos> chests = List.of(new BlockPos(1, 100, 0), new BlockPos(0, 100, 2), new BlockPos(0, 101, 0));
        List<BlockPos> water = List.of(new BlockPos(2, 101, 2), new BlockPos(1, 101, 0));
        level.setBlock(mimicPos, mimic, Block.UPDATE_ALL);
        chests.forEach(pos -> level.setBlock(pos, CHEST, Block.UPDATE_ALL));
        water.forEach(pos -> level.setBlock(pos, WATER, Block.UPDATE_ALL));

        // scans run Y, then X, then Z
        assertEquals(Optional.of(mimicPos), MimicCopyRule.firstMimic(level, box));
        // Chests at Y 100 precede the one at 101, and X 0 precedes X 1, so (0, 100, 2) wins though
        // listed second.
        assertEquals(Optional.of(chests.get(1)), BlockEntityRule.firstBlockEntity(level, box));
        // Both waters share Y 101, so X 1 comes before X 2.
        assertEquals(Optional.of(water.get(1)), FluidRule.firstFluid(level, box));
        // Capture fails on the first rule still broken: Mimic, then block entity, then fluid, as
        // each is cleared.
        assertThrows(MimicCopyRule.MimicInRegionException.class, () -> RegionCapture.capture(level, box));
        level.setBlock(mimicPos, STONE, Block.UPDATE_ALL);
        assertThrows(BlockEntityRule.BlockEntityInRegionException.class, () -> RegionCapture.capture(level, box));
        chests.forEach(pos -> level.setBlock(pos, GLASS, Block.UPDATE_ALL));
        assertThrows(FluidRule.FluidInRegionException.class, () -> RegionCapture.capture(level, box));
        water.forEach(pos -> level.setBlock(pos, AIR, Block.UPDATE_ALL));
        // Corners given max-first yield the same 3 x 2 x 3 box; local (0, 0, 2) is the old chest,
        // now glass.
        RegionSnapshot captured = RegionCapture.capture(level, new BlockPos(2, 101, 2), new BlockPos(0, 100, 0));
        assertEquals(new BlockPos(3, 2, 3), captured.size());
        assertEquals(GLASS, captured.stateAt(0, 0, 2));

        assertEquals("justplatformplacer.chat.region.has_mimic", key(MimicCopyRule.refusal(mimic)));
        // A Mimic with SLOT 3 gets the dimension refusal key instead of the plain one.
        assertEquals("justplatformplacer.chat.region.has_dimension_mimic", key(MimicCopyRule.refusal(mimic.setValue(MimicBlock.SLOT, 3))));
        assertTrue(MimicCopyRule.containsMimic(List.of(STONE, mimic.setValue(MimicBlock.SLOT, 3))));
        assertEquals(Optional.of(CHEST), BlockEntityRule.firstInPalette(List.of(AIR, STONE, CHEST)));
    }
}
