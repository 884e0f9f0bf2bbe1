package dev.melnerel.jpp.execution;

import dev.melnerel.jpp.block.MimicBlock;
import dev.melnerel.jpp.mimic.MimicTargets;
import dev.melnerel.jpp.registry.JPPBlocks;

import java.util.Objects;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The {@link MimicPlacementFactory} backed by the mod's mimic block:
 * every non-air target is placed as one shared mimic state and the
 * target is registered in {@link MimicTargets}.
 */
public final class JppMimicFactory implements MimicPlacementFactory {
    private final Level level;
    private final BlockState mimicState;

    /**
     * Factory for the registered mimic block ({@link MimicBlock}).
     */
    public JppMimicFactory(Level level) {
        // Uses the default state of the registered mimic block.
        this(level, JPPBlocks.MIMIC_BLOCK.get().defaultBlockState());
    }

    public JppMimicFactory(Level level, BlockState mimicState) {
        this.level = Objects.requireNonNull(level);
        this.mimicState = Objects.requireNonNull(mimicState);
    }

    @Override
    public BlockState mimicOf(BlockState target) {
        // Air passes through unchanged, so a removal stays a removal instead of becoming a mimic
        // block.
        return target.isAir() ? target : mimicState;
    }

    public BlockState mimicState() {
        return mimicState;
    }

    /**
     * Only slot 0 counts as already mimicking. A mimic in another slot or with another target is
     * written again.
     */
    @Override
    public boolean alreadyMimics(BlockPos pos, BlockState current, BlockState target) {
        // A mimic block in slot 0 whose registered target already matches.
        return current.is(this.mimicState.getBlock())
                && MimicBlock.slotOf(current) == 0
                && Objects.equals(MimicBlock.targetAt(current, this.level, pos), target);
    }

    @Override
    public void onMimicPlaced(BlockPos pos, BlockState target) {
        // Records the target after the mimic state has been set. LevelPlacementWriter calls this
        // right after setBlock.
        MimicTargets.INSTANCE.set(this.level, pos, target);
    }
}
