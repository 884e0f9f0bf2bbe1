// Stand-in for Minecraft (not available here): only what this mod calls.
package net.minecraft.client.color.block;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public class BlockColors {
    /** The grass colour of the flat world's plains, also the colour of grass with no level (an item). */
    private static final int GRASS = 0x91BD59;

    private final Map<Block, BlockColor> blockColors = new ConcurrentHashMap<>();

    /** The vanilla colours: grass takes its level's grass tint at its position. */
    public static BlockColors createDefault() {
        BlockColors colors = new BlockColors();
        // Only grass is registered; the game also tints leaves, water and more.
        colors.register((state, level, pos, tint) -> level != null && pos != null
                ? level.getBlockTint(pos, (biome, x, z) -> GRASS) : GRASS, Blocks.GRASS_BLOCK);
        return colors;
    }

    /** -1 (no tint) when the block has no handler. */
    public int getColor(BlockState state, BlockAndTintGetter level, BlockPos pos, int tintIndex) {
        BlockColor color = blockColors.get(state.getBlock());
        return color == null ? -1 : color.getColor(state, level, pos, tintIndex);
    }

    public void register(BlockColor blockColor, Block... blocks) {
        for (Block block : blocks) {
            blockColors.put(block, blockColor);
        }
    }
}
