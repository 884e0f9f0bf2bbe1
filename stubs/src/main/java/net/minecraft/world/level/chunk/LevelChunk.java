// Stand-in for Minecraft (not available here): only what this mod calls.
package net.minecraft.world.level.chunk;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * A chunk of a level. While it is being generated it only stores states; once loaded a change tells the old
 * block it was removed and the new one it was placed, and creates or drops block entities. A client chunk
 * shares the sections of the server chunk it mirrors.
 */
public class LevelChunk extends ChunkAccess {
    private final Level level;
    private boolean loaded;

    public LevelChunk(Level level, ChunkPos pos) {
        this(level, pos, null);
    }

    public LevelChunk(Level level, ChunkPos pos, @Nullable LevelChunkSection[] sections) {
        super(pos, level.getMinBuildHeight(), level.getHeight(), sections);
        this.level = level;
    }

    public Level getLevel() {
        return level;
    }

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    public boolean isLoaded() {
        return loaded;
    }

    @Nullable
    @Override
    public BlockState setBlockState(BlockPos pos, BlockState state, boolean moving) {
        LevelChunkSection section = sections[getSectionIndex(pos.getY())];
        BlockState previous = section.setBlockState(pos.getX(), pos.getY(), pos.getZ(), state);
        if (previous == state) {
            return null;
        }
        setUnsaved(true);
        if (!loaded || level.isClientSide) {
            return previous;
        }
        previous.onRemove(level, pos, state, moving);
        if (section.getBlockState(pos.getX(), pos.getY(), pos.getZ()) != state) {
            return null;
        }
        state.onPlace(level, pos, previous, moving);
        if (state.getBlock() instanceof EntityBlock entityBlock) {
            BlockEntity existing = getBlockEntity(pos);
            if (existing != null && existing.getType().isValid(state)) {
                existing.setBlockState(state);
            } else {
                removeBlockEntity(pos);
                BlockEntity created = entityBlock.newBlockEntity(pos.immutable(), state);
                if (created != null) {
                    addAndRegisterBlockEntity(created);
                }
            }
        } else {
            removeBlockEntity(pos);
        }
        return previous;
    }

    public void addAndRegisterBlockEntity(BlockEntity blockEntity) {
        blockEntity.setLevel(level);
        blockEntity.clearRemoved();
        setBlockEntity(blockEntity);
    }
}
