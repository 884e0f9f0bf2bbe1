// Stand-in for Minecraft (not available here): only what this mod calls.
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/** 16x16x16 block states, indexed y, z, x. */
public class LevelChunkSection {
    private final BlockState[] states = new BlockState[4096];
    private int nonAir;

    public LevelChunkSection() {
        java.util.Arrays.fill(states, Blocks.AIR.defaultBlockState());
    }

    static int index(int x, int y, int z) {
        return (y & 15) << 8 | (z & 15) << 4 | x & 15;
    }

    public BlockState getBlockState(int x, int y, int z) {
        return states[index(x, y, z)];
    }

    /** Sets a state and returns the one it replaced. */
    public BlockState setBlockState(int x, int y, int z, BlockState state) {
        int index = index(x, y, z);
        BlockState previous = states[index];
        states[index] = state;
        nonAir += (state.isAir() ? 0 : 1) - (previous.isAir() ? 0 : 1);
        return previous;
    }

    public boolean hasOnlyAir() {
        return nonAir == 0;
    }
}
