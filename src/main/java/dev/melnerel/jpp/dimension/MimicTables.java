package dev.melnerel.jpp.dimension;

import dev.melnerel.jpp.JustPlatformPlacer;
import dev.melnerel.jpp.block.MimicBlock;
import dev.melnerel.jpp.region.RegionSnapshot;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import javax.annotation.Nullable;

import net.minecraft.ResourceLocationException;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.level.LevelEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;

/**
 * The live block table of every mimic dimension: slot -> target state.
 *
 * <p>Each server level bound here maps to the region snapshot whose palette
 * its slots index. Entries are server only and are dropped when the level
 * unloads or the server stops.
 */
@EventBusSubscriber(modid = "justplatformplacer")
public final class MimicTables {

    /** The most palette entries a table can address; slot 0 names nothing. */
    public static final int CAPACITY = 32;

    /** NBT key of the palette list. */
    public static final String KEY_PALETTE = "Palette";

    /**
     * Entries are removed on level unload and server stop, so this static map does not keep levels
     * alive afterwards.
     */
    private static final ConcurrentMap<ServerLevel, RegionSnapshot> TABLES = new ConcurrentHashMap<>();

    static void bind(ServerLevel level, RegionSnapshot target) {
        TABLES.put(level, target);
    }

    @SubscribeEvent
    public static void unloaded(LevelEvent.Unload event) {
        if (event.getLevel() instanceof ServerLevel level) {
            TABLES.remove(level);
        }
    }

    @SubscribeEvent
    public static void stopped(ServerStoppedEvent event) {
        MinecraftServer server = event.getServer();
        // Removes only the stopping server's levels. Tables bound to any other server stay.
        TABLES.keySet().removeIf(level -> level.getServer() == server);
    }

    private MimicTables() {
    }

    /** The slot a palette index is written to: one past it, because slot 0 names nothing. */
    public static int slotOf(int paletteIndex) {
        // Valid indices are 0..31, which map to slots 1..32. For example, index 0 gives slot 1 and
        // index 31 gives slot 32.
        if (paletteIndex < 0 || paletteIndex >= CAPACITY) {
            throw new IllegalArgumentException("Palette index " + paletteIndex + " has no slot in a " + CAPACITY + "-entry table");
        }
        return paletteIndex + 1;
    }

    /** Inverse of {@link #slotOf}. */
    public static int paletteIndexOf(int slot) {
        // No range check: slot 0 gives -1, so callers must reject slots of 0 or less first, as
        // targetOf does.
        return slot - 1;
    }

    /** Whether a palette is small enough to have a slot for every material. */
    public static boolean fits(int paletteSize) {
        // A palette of 32 fits. A palette of 33 leaves one material without a slot.
        return paletteSize <= CAPACITY;
    }

    /**
     * The state {@code slot} stands for in {@code level}, or {@code null} when
     * the level has no table, the slot is out of range, or its state is air.
     */
    @Nullable
    public static BlockState targetOf(@Nullable BlockGetter level, int slot) {
        // Slot 0 and negative slots name nothing.
        if (slot <= 0) {
            return null;
        }
        if (level instanceof ServerLevel server) {
            RegionSnapshot target = TABLES.get(server);
            // Slot equal to paletteSize is the last entry. For example, a 5-entry palette answers
            // slots 1..5.
            if (target == null || slot > target.paletteSize()) {
                // No table for this level, or a slot the table is too small for.
                return null;
            }
            BlockState state = target.paletteState(paletteIndexOf(slot));
            return state.isAir() ? null : state;
        }
        // Client levels and other getters never have a table, so they always get null.
        return null;
    }

    /** Writes the snapshot's palette, in slot order, under {@link #KEY_PALETTE}. */
    public static CompoundTag writePalette(RegionSnapshot snapshot) {
        ListTag states = new ListTag();
        // The list order is the palette index order, so reading it back restores each slot as
        // index + 1.
        for (BlockState state : snapshot.palette()) {
            states.add(NbtUtils.writeBlockState(state));
        }
        CompoundTag tag = new CompoundTag();
        tag.put(KEY_PALETTE, states);
        return tag;
    }

    /**
     * Reads a palette back, or {@code null} when it is absent, names more
     * blocks than a slot can reach, or any entry has a block entity or is a
     * mimic block. Whole or nothing.
     */
    @Nullable
    public static List<BlockState> readPalette(CompoundTag tag) {
        if (!tag.contains(KEY_PALETTE, Tag.TAG_LIST)) {
            return null;
        }
        ListTag states = tag.getList(KEY_PALETTE, Tag.TAG_COMPOUND);
        // The size is checked before any entry is parsed, so an oversized table is refused without
        // reading it.
        if (states.size() > CAPACITY) {
            JustPlatformPlacer.LOGGER.warn("JPP mimic table claims {} entries, more than the {} a slot can name; ignoring it",
                states.size(), CAPACITY);
            return null;
        }
        List<BlockState> palette = new ArrayList<>(states.size());
        for (int at = 0; at < states.size(); at++) {
            BlockState read = NbtUtils.readBlockState(BuiltInRegistries.BLOCK.asLookup(), states.getCompound(at));
            // One bad entry refuses the whole table, so slots never shift onto the wrong
            // materials.
            if (read.hasBlockEntity() || read.getBlock() instanceof dev.melnerel.jpp.block.MimicBlock) {
                // Block entities and mimic blocks cannot be materials; refuse the
                // whole table rather than substitute.
                JustPlatformPlacer.LOGGER.warn("JPP mimic table entry {} is {} which cannot be a material; ignoring the whole table", at, read);
                return null;
            }
            palette.add(read);
        }
        return palette;
    }

    /** Parses a dimension id, or {@code null} when it is malformed. */
    @Nullable
    public static ResourceLocation parseDimension(String dimId) {
        try {
            return ResourceLocation.parse(dimId);
        } catch (net.minecraft.ResourceLocationException refused) {
            return null;
        }
    }
}
