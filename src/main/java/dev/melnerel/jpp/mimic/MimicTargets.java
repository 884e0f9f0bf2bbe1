/*
 * Reads and writes the block states that mimic blocks display, through one shared instance and a
 * pluggable client-side reader.
 */
package dev.melnerel.jpp.mimic;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public interface MimicTargets {
    MimicTargets INSTANCE = new MimicTargetsImpl();

    BlockState get(BlockState state, BlockGetter view, BlockPos pos);
    void set(Level world, BlockPos pos, BlockState target);
    void remove(Level world, BlockPos pos);
    BlockState removed(Level world, BlockPos pos);

    @FunctionalInterface
    interface ClientReader {
        /**
         * Used by MimicTargetsImpl for views that are not tied to a server level.
         */
        BlockState get(BlockState state, BlockGetter view, BlockPos pos);
    }
}
