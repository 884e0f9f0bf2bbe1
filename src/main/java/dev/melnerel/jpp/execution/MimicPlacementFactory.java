package dev.melnerel.jpp.execution;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

/**
 * A {@link MimicMapper} for block states that can also recognize
 * existing mimics and is told when a mimic has been placed.
 */
public interface MimicPlacementFactory extends MimicMapper<BlockState> {
    /**
     * alreadyMimics lets a writer skip cells whose mimic already targets this state. onMimicPlaced
     * is called only when the placed state differs from the target.
     */
    @Override
    BlockState mimicOf(BlockState target);

    /**
     * Whether the cell already holds a mimic of this target.
     */
    boolean alreadyMimics(BlockPos pos, BlockState current, BlockState target);

    /**
     * Called after a mimic has been placed for the target at pos.
     */
    void onMimicPlaced(BlockPos pos, BlockState target);
}
