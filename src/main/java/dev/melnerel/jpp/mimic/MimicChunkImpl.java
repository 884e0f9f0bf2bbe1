/*
 * Keeps a chunk's mimic targets as a map from section Y to palette-packed sections. Each change
 * builds a new immutable map and publishes it through a volatile field, and all reads and writes
 * of the map go through the instance lock. A section is created on its first non-null write and
 * removed once empty, so only non-empty sections are stored. save writes a versioned list of
 * compacted snapshots with block-state NBT palettes. load rebuilds a store from that form and
 * rejects unknown versions, incomplete or duplicate sections and invalid targets.
 */
package dev.melnerel.jpp.mimic;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.world.level.block.state.BlockState;

public final class MimicChunkImpl implements MimicChunk {
    private volatile Map<Integer, MimicSection<BlockState>> sections = Map.of();

    /**
     * Packs the low four bits of each coordinate into a 12-bit index in y, z, x order. Example:
     * (17, 35, 2) gives x 1, y 3, z 2, so 3<<8 | 2<<4 | 1 = 801. For negative coordinates, -1 & 15
     * is 15.
     */
    public static int position(BlockPos pos) {
        return (pos.getY() & 15) << 8 | (pos.getZ() & 15) << 4 | pos.getX() & 15;
    }

    @Override
    public synchronized BlockState target(BlockPos pos) {
        // The arithmetic shift floors, so Y -1 falls in section -1, not 0.
        MimicSection<BlockState> section = sections.get(pos.getY() >> 4);
        return section == null ? null : section.get(position(pos));
    }

    @Override
    public synchronized boolean set(BlockPos pos, BlockState target) {
        int sectionY = pos.getY() >> 4;
        MimicSection<BlockState> section = sections.get(sectionY);
        // Clearing a position in a missing section changes nothing and must not allocate a
        // section.
        if (section == null && target == null) return false;
        if (section == null) {
            section = new MimicSectionImpl<>();
            Map<Integer, MimicSection<BlockState>> next = new HashMap<>(sections);
            next.put(sectionY, section);
            sections = Map.copyOf(next);
        }
        boolean changed = section.set(position(pos), target);
        // When the last target is cleared, the section is dropped so the map keeps only non-empty
        // sections.
        if (section.size() == 0) {
            Map<Integer, MimicSection<BlockState>> next = new HashMap<>(sections);
            next.remove(sectionY);
            sections = Map.copyOf(next);
        }
        return changed;
    }

    @Override
    public synchronized MimicSection.Snapshot<BlockState> section(int y) {
        MimicSection<BlockState> section = sections.get(y);
        // A missing section yields a fresh empty snapshot (empty palette, 1 bit) rather than null.
        return section == null ? new MimicSectionImpl<BlockState>().snapshot() : section.snapshot();
    }

    @Override
    public synchronized Map<Integer, MimicSection.Snapshot<BlockState>> snapshot() {
        Map<Integer, MimicSection.Snapshot<BlockState>> result = new HashMap<>();
        sections.forEach((y, section) -> result.put(y, section.snapshot()));
        return Map.copyOf(result);
    }

    @Override
    public synchronized void replace(int y, MimicSection.Snapshot<BlockState> snapshot) {
        // Building the section rejects duplicate palette entries and out-of-range indices before
        // the map is touched.
        MimicSection<BlockState> section = new MimicSectionImpl<>(snapshot);
        Map<Integer, MimicSection<BlockState>> next = new HashMap<>(sections);
        // An empty snapshot removes the section instead of storing it.
        if (section.size() == 0) next.remove(y); else next.put(y, section);
        sections = Map.copyOf(next);
    }

    @Override
    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.putInt("Version", 1);
        ListTag list = new ListTag();
        snapshot().forEach((y, section) -> {
            CompoundTag entry = new CompoundTag();
            entry.putInt("Y", y);
            entry.putInt("Bits", section.bits());
            entry.putLongArray("Words", section.words());
            ListTag palette = new ListTag();
            // A state the codec cannot encode throws and aborts the whole save.
            section.palette().forEach(state -> palette.add(BlockState.CODEC.encodeStart(NbtOps.INSTANCE, state).getOrThrow()));
            entry.put("Palette", palette);
            list.add(entry);
        });
        tag.put("Sections", list);
        return tag;
    }

    public static MimicChunk load(CompoundTag tag) {
        // A missing Version reads as 0, so it is rejected too.
        if (tag.getInt("Version") != 1) throw new IllegalArgumentException("Unknown mimic chunk version");
        if (!tag.contains("Sections", Tag.TAG_LIST)) throw new IllegalArgumentException("Missing mimic sections");
        MimicChunk result = new MimicChunkImpl();
        ListTag sections = tag.getList("Sections", Tag.TAG_COMPOUND);
        Set<Integer> seen = new HashSet<>();
        for (int i = 0; i < sections.size(); i++) {
            CompoundTag entry = sections.getCompound(i);
            if (!entry.contains("Y", Tag.TAG_INT) || !entry.contains("Bits", Tag.TAG_INT)
                    || !entry.contains("Words", Tag.TAG_LONG_ARRAY) || !entry.contains("Palette", Tag.TAG_LIST)) {
                throw new IllegalArgumentException("Incomplete mimic section");
            }
            int y = entry.getInt("Y");
            if (!seen.add(y)) throw new IllegalArgumentException("Duplicate mimic section " + y);
            ListTag states = entry.getList("Palette", Tag.TAG_COMPOUND);
            List<BlockState> palette = new ArrayList<>();
            for (Tag state : states) {
                BlockState target = BlockState.CODEC.parse(NbtOps.INSTANCE, state).getOrThrow();
                // Applies the same target rules as live writes: air, mimic blocks and fluids are
                // refused.
                MimicTargetsImpl.validate(target);
                palette.add(target);
            }
            // The Snapshot constructor checks the bit width and word count, and replace then
            // checks each index against the palette.
            result.replace(y, new MimicSection.Snapshot<>(palette, entry.getInt("Bits"), entry.getLongArray("Words")));
        }
        return result;
    }
}
