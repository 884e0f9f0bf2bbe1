/*
 * Stores per-chunk mimic target block states by block position, grouped into sections by section
 * Y, with bulk snapshot/replace and NBT saving.
 */
package dev.melnerel.jpp.mimic;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.state.BlockState;

public interface MimicChunk {
    BlockState target(BlockPos pos);
    boolean set(BlockPos pos, BlockState target);

    MimicSection.Snapshot<BlockState> section(int y);
    Map<Integer, MimicSection.Snapshot<BlockState>> snapshot();
    void replace(int y, MimicSection.Snapshot<BlockState> snapshot);

    CompoundTag save();
}
