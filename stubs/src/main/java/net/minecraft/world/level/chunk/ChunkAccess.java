// Stand-in for Minecraft (not available here): only what this mod calls.
package net.minecraft.world.level.chunk;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.neoforged.neoforge.attachment.AttachmentHolder;

/** A 16-wide column of sections, its block entities and attachments. */
public abstract class ChunkAccess extends AttachmentHolder implements BlockGetter {
    protected final ChunkPos chunkPos;
    protected final int minBuildHeight;
    protected final int height;
    protected final LevelChunkSection[] sections;
    protected final Map<BlockPos, BlockEntity> blockEntities = new LinkedHashMap<>();
    private boolean unsaved;

    protected ChunkAccess(ChunkPos chunkPos, int minBuildHeight, int height, @Nullable LevelChunkSection[] sections) {
        this.chunkPos = chunkPos;
        this.minBuildHeight = minBuildHeight;
        this.height = height;
        this.sections = sections != null ? sections : new LevelChunkSection[height >> 4];
        for (int i = 0; i < this.sections.length; i++) {
            if (this.sections[i] == null) {
                this.sections[i] = new LevelChunkSection();
            }
        }
    }

    public ChunkPos getPos() {
        return chunkPos;
    }

    @Override
    public int getMinBuildHeight() {
        return minBuildHeight;
    }

    @Override
    public int getHeight() {
        return height;
    }

    public LevelChunkSection[] getSections() {
        return sections;
    }

    public LevelChunkSection getSection(int index) {
        return sections[index];
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        int y = pos.getY();
        // Any height outside the chunk gives void air here, even for a level chunk, whereas the
        // game's level chunks give plain air and only its proto chunks give void air.
        if (isOutsideBuildHeight(y)) {
            return Blocks.VOID_AIR.defaultBlockState();
        }
        return sections[getSectionIndex(y)].getBlockState(pos.getX(), y, pos.getZ());
    }

    @Override
    public FluidState getFluidState(BlockPos pos) {
        return getBlockState(pos).getFluidState();
    }

    /** Sets a state; returns the replaced state, or {@code null} when nothing changed. */
    @Nullable
    public abstract BlockState setBlockState(BlockPos pos, BlockState state, boolean moving);

    @Nullable
    @Override
    public BlockEntity getBlockEntity(BlockPos pos) {
        return blockEntities.get(pos);
    }

    public Map<BlockPos, BlockEntity> getBlockEntities() {
        return blockEntities;
    }

    public void setBlockEntity(BlockEntity blockEntity) {
        // This only puts the entity in the map, replacing any entity already at that position. The
        // game's level chunk also checks the block at that position, sets the entity's level and
        // marks a replaced entity removed.
        blockEntities.put(blockEntity.getBlockPos(), blockEntity);
    }

    public void removeBlockEntity(BlockPos pos) {
        BlockEntity removed = blockEntities.remove(pos);
        if (removed != null) {
            removed.setRemoved();
        }
    }

    public void setUnsaved(boolean unsaved) {
        this.unsaved = unsaved;
    }

    public boolean isUnsaved() {
        return unsaved;
    }
}
