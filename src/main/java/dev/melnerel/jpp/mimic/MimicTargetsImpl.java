/*
 * Resolves and edits mimic targets on the server. Slot-0 targets are read from the chunk
 * attachment, other slots from MimicTables, and other views are handed to the installed
 * ClientReader. set requires a slot-0 mimic at the position and a valid target. After a real
 * change it marks the chunk unsaved, notifies MimicUpdates, rechecks light and sends a client
 * update. remove passes the old target to MimicUpdates.remember before clearing it, and removed()
 * reads from MimicUpdates.removed.
 */
package dev.melnerel.jpp.mimic;

import dev.melnerel.jpp.block.MimicBlock;
import dev.melnerel.jpp.dimension.MimicTables;
import dev.melnerel.jpp.region.FluidRule;
import dev.melnerel.jpp.registry.JPPAttachments;

import java.util.Objects;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ImposterProtoChunk;
import net.minecraft.world.level.chunk.LevelChunk;

public final class MimicTargetsImpl implements MimicTargets {
    /**
     * Null until installClient runs; without a reader, non-server lookups return null.
     */
    private static volatile ClientReader client;

    public static void installClient(ClientReader reader) {
        client = Objects.requireNonNull(reader);
    }

    @Override
    public BlockState get(BlockState state, BlockGetter view, BlockPos pos) {
        if (state == null || !(state.getBlock() instanceof MimicBlock)) return null;
        ServerLevel level = view instanceof ServerLevel server ? server
                : view instanceof LevelChunk chunk && chunk.getLevel() instanceof ServerLevel owner ? owner : null;
        if (level == null) {
            ClientReader reader = client;
            return reader == null ? null : reader.get(state, view, pos);
        }
        int slot = MimicBlock.slotOf(state);
        // Nonzero slots take their target from the level-wide table, not from chunk data.
        if (slot != 0) return MimicTables.targetOf(level, slot);
        // Uses the chunk when the view is one, otherwise fetches it through getChunkForLighting; a
        // proto-chunk wrapper is unwrapped so the underlying chunk's attachment is read.
        Object available = view instanceof LevelChunk present
                ? present : level.getChunkSource().getChunkForLighting(pos.getX() >> 4, pos.getZ() >> 4);
        if (available instanceof ImposterProtoChunk wrapper) available = wrapper.getWrapped();
        if (available instanceof ChunkAccess present) {
            // Reads existing data only, so a lookup never creates the attachment.
            MimicChunk data = present.getExistingDataOrNull(JPPAttachments.MIMIC);
            return data == null ? null : data.target(pos);
        }
        return null;
    }

    public static void validate(BlockState target) {
        // Null means clearing the target and is accepted.
        if (target != null && (target.isAir() || target.getBlock() instanceof MimicBlock
                || FluidRule.isFluid(target))) throw new IllegalArgumentException("Invalid mimic target " + target);
    }

    @Override
    public void set(Level world, BlockPos pos, BlockState target) {
        if (!(world instanceof ServerLevel level)) return;
        validate(target);
        BlockState state = level.getBlockState(pos);
        if (!(state.getBlock() instanceof MimicBlock) || MimicBlock.slotOf(state) != 0) {
            throw new IllegalStateException("Ordinary mimic target written under " + state + " at " + pos);
        }
        LevelChunk chunk = level.getChunkAt(pos);
        MimicUpdates.forget(chunk, pos);
        if (target == null && !chunk.hasData(JPPAttachments.MIMIC)) return; // Clearing a target never creates empty data.
        MimicChunk data = chunk.getData(JPPAttachments.MIMIC);
        // An unchanged target skips the save flag, update notice, light check and client packet.
        if (!data.set(pos, target)) return;
        chunk.setUnsaved(true);
        MimicUpdates.changed(chunk, pos.getY() >> 4);
        level.getChunkSource().getLightEngine().checkBlock(pos);
        // The block state itself is unchanged, so the same state is passed as old and new to make
        // clients refresh the block.
        level.sendBlockUpdated(pos, state, state, Block.UPDATE_CLIENTS);
    }

    @Override
    public void remove(Level world, BlockPos pos) {
        if (!(world instanceof ServerLevel level)) return;
        LevelChunk chunk = level.getChunkAt(pos);
        MimicChunk data = chunk.getExistingDataOrNull(JPPAttachments.MIMIC); // Read without creating the attachment.
        if (data == null) return;
        BlockState old = data.target(pos);
        if (old == null) return;
        // The old target is recorded before clearing; it is non-null here, so the set below always
        // changes data.
        MimicUpdates.remember(chunk, pos, old);
        data.set(pos, null);
        chunk.setUnsaved(true);
        MimicUpdates.changed(chunk, pos.getY() >> 4);
    }

    @Override
    public BlockState removed(Level world, BlockPos pos) {
        return world instanceof ServerLevel level ? MimicUpdates.removed(level.getChunkAt(pos), pos) : null;
    }
}
