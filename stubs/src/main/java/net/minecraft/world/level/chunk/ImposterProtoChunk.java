// Stand-in for Minecraft (not available here): only what this mod calls.
package net.minecraft.world.level.chunk;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

/** A finished chunk handed to code that expects a chunk still being generated. */
public class ImposterProtoChunk extends ChunkAccess {
    private final LevelChunk wrapped;

    public ImposterProtoChunk(LevelChunk wrapped, boolean allowWrites) {
        super(wrapped.getPos(), wrapped.getMinBuildHeight(), wrapped.getHeight(), wrapped.getSections());
        this.wrapped = wrapped;
    }

    public LevelChunk getWrapped() {
        return wrapped;
    }

    @Nullable
    @Override
    public BlockState setBlockState(BlockPos pos, BlockState state, boolean moving) {
        return wrapped.setBlockState(pos, state, moving);
    }
}
