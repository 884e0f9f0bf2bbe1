/*
 * On each chunk data load, moves legacy mimic block-entity records into the chunk's mimic
 * attachment. A first pass validates and collects every record, so a malformed one throws before
 * anything changes. A second pass stores the targets, removes the records from the saved list and
 * removes the live block entities, then marks the chunk unsaved. Errors are logged with the chunk
 * position and rethrown.
 */
package dev.melnerel.jpp.mimic;

import dev.melnerel.jpp.JustPlatformPlacer;
import dev.melnerel.jpp.block.MimicBlock;
import dev.melnerel.jpp.registry.JPPAttachments;

import java.util.ArrayList;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.level.ChunkDataEvent;

@EventBusSubscriber(modid = "justplatformplacer")
public final class MimicMigration {
    private MimicMigration() {}

    @SubscribeEvent
    public static void loaded(ChunkDataEvent.Load event) {
        try {
            migrate(event.getChunk(), event.getData());
        } catch (RuntimeException error) {
            JustPlatformPlacer.LOGGER.error("Cannot migrate mimic targets in chunk {}", event.getChunk().getPos(), error);
            // Rethrowing after logging lets the failure still reach the event's caller.
            throw error;
        }
    }

    public static int migrate(ChunkAccess chunk, CompoundTag tag) {
        ListTag entities = tag.getList("block_entities", Tag.TAG_COMPOUND);
        record Entry(CompoundTag tag, BlockPos pos, BlockState target) {}
        ArrayList<Entry> entries = new ArrayList<>();
        for (int i = 0; i < entities.size(); i++) {
            CompoundTag entity = entities.getCompound(i);
            if (!entity.getString("id").equals("justplatformplacer:mimic")) continue;
            BlockPos pos = new BlockPos(entity.getInt("x"), entity.getInt("y"), entity.getInt("z"));
            // A record outside this chunk's columns or build height fails the whole migration.
            if (pos.getX() >> 4 != chunk.getPos().x || pos.getZ() >> 4 != chunk.getPos().z
                    || pos.getY() < chunk.getMinBuildHeight() || pos.getY() >= chunk.getMaxBuildHeight()) {
                throw new IllegalArgumentException("Legacy mimic outside chunk: " + pos);
            }
            BlockState current = chunk.getBlockState(pos);
            // A record over a block that is not a slot-0 mimic is still removed, but no target is
            // stored for it.
            if (!(current.getBlock() instanceof MimicBlock) || MimicBlock.slotOf(current) != 0) {
                entries.add(new Entry(entity, pos, null));
                continue;
            }
            BlockState target = entity.contains("Target", Tag.TAG_COMPOUND)
                    ? BlockState.CODEC.parse(NbtOps.INSTANCE, entity.getCompound("Target")).getOrThrow()
                    : null;
            // An air target counts as no target, so validate accepts it and the record is removed
            // without storing anything.
            if (target != null && target.isAir()) target = null;
            MimicTargetsImpl.validate(target);
            entries.add(new Entry(entity, pos, target));
        }
        // With nothing to migrate, the attachment is not created and the chunk is not marked
        // unsaved.
        if (entries.isEmpty()) return 0;
        MimicChunk data = chunk.getData(JPPAttachments.MIMIC);
        for (Entry entry : entries) {
            if (entry.target() != null) data.set(entry.pos(), entry.target());
            // Removes the same compound from the chunk's saved block-entity list.
            entities.remove(entry.tag());
            chunk.removeBlockEntity(entry.pos());
        }
        chunk.setUnsaved(true);
        JustPlatformPlacer.LOGGER.info("Migrated {} legacy mimic records in chunk {}", entries.size(), chunk.getPos());
        return entries.size();
    }
}
