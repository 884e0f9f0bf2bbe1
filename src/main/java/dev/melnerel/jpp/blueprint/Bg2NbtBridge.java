/*
 * Converts blueprint payloads between SNBT text, NBT compound tags and in-world block-state
 * snapshots. Reading goes parseSnbt then payloadFromTag, which pulls the start and end positions,
 * the palette entries and the state list out of one compound; payloadToTag and toSnbt run the same
 * path backwards. toSnapshot resolves each palette entry against a block registry, rejects fluids,
 * then expands per-cell palette indices into a list of states. fromSnapshot goes the other way by
 * turning each snapshot palette state into a Name/Properties entry. Both directions share one
 * palette-entry tag layout: a Name string plus an optional Properties compound.
 */
package dev.melnerel.jpp.blueprint;

import dev.melnerel.jpp.JustPlatformPlacer;
import dev.melnerel.jpp.region.FluidRule;
import dev.melnerel.jpp.region.RegionBox;
import dev.melnerel.jpp.region.RegionSnapshot;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderGetter;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.IntArrayTag;
import net.minecraft.nbt.IntTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.nbt.TagParser;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public final class Bg2NbtBridge {
    /**
     * Keys of the payload compound. A position is read either as X/Y/Z ints or as a three-int Pos
     * array (see readPos), but it is always written in the X/Y/Z form.
     */
    public static final String KEY_START = "startpos";
    public static final String KEY_END = "endpos";
    public static final String KEY_PALETTE = "blockstatemap";
    public static final String KEY_STATE_LIST = "statelist";
    public static final String KEY_X = "X";
    public static final String KEY_Y = "Y";
    public static final String KEY_Z = "Z";
    public static final String KEY_NAME = "Name";
    public static final String KEY_PROPERTIES = "Properties";
    public static final String KEY_POS = "Pos";

    private Bg2NbtBridge() {
    }

    /**
     * A null or blank string fails with MISSING_PAYLOAD before any parsing. Any parser exception
     * is rethrown as INVALID_SNBT, keeping the original as the cause; String.valueOf turns a null
     * parser message into the text "null".
     */
    public static CompoundTag parseSnbt(String snbt) {
        if (snbt == null || snbt.isBlank()) {
            throw new BlueprintException(BlueprintReason.MISSING_PAYLOAD, "-");
        }
        try {
            return TagParser.parseTag(snbt);
        } catch (Exception e) {
            throw new BlueprintException(e, BlueprintReason.INVALID_SNBT,
                    String.valueOf(e.getMessage()));
        }
    }

    public static BlueprintPayload payloadFromSnbt(String snbt) {
        return payloadFromTag(parseSnbt(snbt));
    }

    /**
     * Relies on CompoundTag.toString producing SNBT, so the result can be parsed back through
     * payloadFromSnbt.
     */
    public static String toSnbt(BlueprintPayload payload) {
        return payloadToTag(payload).toString();
    }

    /**
     * Positions are read before the palette, so a bad startpos is reported even when the palette
     * is also missing. Box size, state-list length and index range are not checked here;
     * BlueprintCore.toCanonical does that.
     */
    public static BlueprintPayload payloadFromTag(CompoundTag tag) {
        if (tag == null) {
            throw new BlueprintException(BlueprintReason.INVALID_SNBT, "null");
        }

        int[] start = readPos(tag, KEY_START);
        int[] end = readPos(tag, KEY_END);

        if (!tag.contains(KEY_PALETTE, Tag.TAG_LIST)) {
            throw new BlueprintException(BlueprintReason.MISSING_PALETTE, KEY_PALETTE);
        }
        // If the list's elements are not compounds, getList returns an empty list, so that case
        // also ends in MISSING_PALETTE.
        ListTag paletteTag = tag.getList(KEY_PALETTE, Tag.TAG_COMPOUND);
        if (paletteTag.isEmpty()) {
            throw new BlueprintException(BlueprintReason.MISSING_PALETTE, KEY_PALETTE);
        }
        List<PaletteEntry> palette = new ArrayList<>(paletteTag.size());
        for (int i = 0; i < paletteTag.size(); i++) {
            palette.add(entryFromTag(paletteTag.getCompound(i)));
        }

        return new BlueprintPayload(start, end, palette, readStateList(tag));
    }

    /**
     * Properties are written only for entries that have any. Positions always use the X/Y/Z
     * compound form, even when they were read from an int array.
     */
    public static CompoundTag payloadToTag(BlueprintPayload payload) {
        CompoundTag tag = new CompoundTag();
        tag.put(KEY_START, posToTag(payload.start()));
        tag.put(KEY_END, posToTag(payload.end()));
        ListTag paletteTag = new ListTag();
        for (PaletteEntry entry : payload.palette()) {
            paletteTag.add(entryToTag(entry));
        }
        tag.put(KEY_PALETTE, paletteTag);
        // Defensive copy: the tag must not alias the payload's state list.
        int[] stateList = payload.stateList();
        int[] copy = new int[stateList.length];
        System.arraycopy(stateList, 0, copy, 0, stateList.length);
        tag.putIntArray(KEY_STATE_LIST, copy);
        return tag;
    }

    /**
     * Canonicalises first, so a raw payload in BG2 z,y,x order is validated and reordered before
     * any registry lookup.
     */
    public static RegionSnapshot toSnapshot(BlueprintPayload payload, HolderGetter<Block> blocks) {
        return toSnapshot(BlueprintCore.toCanonical(payload), blocks);
    }

    /**
     * Each palette entry is resolved once, not once per cell. For example, a 10x10x10 box with 3
     * palette entries needs 3 registry lookups and then 1000 list reads.
     */
    public static RegionSnapshot toSnapshot(CanonicalBlueprint canonical, HolderGetter<Block> blocks) {
        RegionBox box = canonical.box();
        List<PaletteEntry> palette = canonical.palette();
        List<BlockState> states = new ArrayList<>(palette.size());
        for (PaletteEntry entry : palette) {
            states.add(entryToState(entry, blocks));
        }
        // Fluid gate precedes snapshot assembly: every distinct palette block is probed.
        for (BlockState state : states) {
            if (FluidRule.isFluid(state)) {
                throw new BlueprintException(BlueprintReason.FLUID_PRESENT,
                        BuiltInRegistries.BLOCK.getKey(state.getBlock()).toString());
            }
        }
        // canonicalIndices are in canonical y,x,z order, so the cell list follows that order. The
        // box sizes are passed as a BlockPos that holds dimensions, not a world position.
        List<BlockState> cells = new ArrayList<>(canonical.canonicalIndices().length);
        for (int index : canonical.canonicalIndices()) {
            cells.add(states.get(index));
        }
        return RegionSnapshot.of(new BlockPos(box.sizeX(), box.sizeY(), box.sizeZ()), cells);
    }

    /**
     * The box is anchored at the origin. checkExportBox rejects empty or over-limit sizes before
     * any palette conversion is done.
     */
    public static CanonicalBlueprint fromSnapshot(RegionSnapshot snapshot) {
        RegionBox box = new RegionBox(0, 0, 0,
                snapshot.sizeX(), snapshot.sizeY(), snapshot.sizeZ());
        BlueprintCore.checkExportBox(box);
        List<PaletteEntry> palette = new ArrayList<>(snapshot.palette().size());
        for (BlockState state : snapshot.palette()) {
            palette.add(stateToEntry(state));
        }
        // The snapshot's palette and copy indices are used directly as the canonical ones.
        return new CanonicalBlueprint(box, palette, snapshot.copyIndices());
    }

    public static PaletteEntry entryFromTag(CompoundTag tag) {
        // A Name that is missing or not a string fails with MISSING_PALETTE. The LinkedHashMap
        // keeps properties in the order getAllKeys yields them.
        if (!tag.contains(KEY_NAME, Tag.TAG_STRING)) {
            throw new BlueprintException(BlueprintReason.MISSING_PALETTE, "entry without " + KEY_NAME);
        }
        Map<String, String> properties = new LinkedHashMap<>();
        if (tag.contains(KEY_PROPERTIES, Tag.TAG_COMPOUND)) {
            CompoundTag props = tag.getCompound(KEY_PROPERTIES);
            for (String key : props.getAllKeys()) {
                properties.put(key, props.getString(key));
            }
        }
        return new PaletteEntry(tag.getString(KEY_NAME), properties);
    }

    /**
     * An entry with no properties writes only Name, and entryFromTag reads that back as an empty
     * map.
     */
    public static CompoundTag entryToTag(PaletteEntry entry) {
        CompoundTag tag = new CompoundTag();
        tag.putString(KEY_NAME, entry.name());
        if (!entry.properties().isEmpty()) {
            CompoundTag props = new CompoundTag();
            for (Map.Entry<String, String> property : entry.properties().entrySet()) {
                props.putString(property.getKey(), property.getValue());
            }
            tag.put(KEY_PROPERTIES, props);
        }
        return tag;
    }

    public static PaletteEntry stateToEntry(BlockState state) {
        // Goes through NbtUtils.writeBlockState, so the entry has the same Name/Properties layout
        // that entryToState later passes to readBlockState.
        return entryFromTag(NbtUtils.writeBlockState(state));
    }

    /**
     * Three gates in order. An id with illegal characters fails with BAD_BLOCK_ID, an id missing
     * from the registry fails with UNKNOWN_BLOCK, and only then is the full state read from Name
     * and Properties.
     */
    public static BlockState entryToState(PaletteEntry entry, HolderGetter<Block> blocks) {
        if (!entry.hasLegalId()) {
            throw new BlueprintException(BlueprintReason.BAD_BLOCK_ID, entry.name());
        }
        ResourceLocation id = toResourceLocation(entry.name());
        Optional<? extends Holder<Block>> holder =
                blocks.get(ResourceKey.create(Registries.BLOCK, id));
        if (holder.isEmpty()) {
            throw new BlueprintException(BlueprintReason.UNKNOWN_BLOCK, entry.name());
        }
        BlockState resolved = NbtUtils.readBlockState(blocks, entryToTag(entry));
        // The state has more properties than the entry supplied, so the unsupplied ones keep the
        // block's defaults. For example, an entry with 1 property for a block whose state has 3
        // logs "1" and "3"; the state is still returned.
        if (resolved.getValues().size() > entry.properties().size()) {
            JustPlatformPlacer.LOGGER.warn(
                    "Blueprint entry {} carried {} properties, state accepts {}",
                    entry.name(), entry.properties().size(), resolved.getValues().size());
        }
        return resolved;
    }

    public static BlockState entryToState(PaletteEntry entry, HolderLookup.Provider registries) {
        return entryToState(entry, registries.lookupOrThrow(Registries.BLOCK));
    }

    /** The block's registry name. */
    public static String registryName(Block block) {
        return BuiltInRegistries.BLOCK.getKey(block).toString();
    }

    /**
     * Accepts three shapes: a compound with X, Y and Z ints, a compound with a Pos int array of
     * length 3, or a bare int array of length 3. When a compound has both forms, X/Y/Z wins. A
     * missing key, any other tag type or a wrong array length fails with INVALID_POSITION.
     */
    private static int[] readPos(CompoundTag tag, String key) {
        Tag raw = tag.get(key);
        if (raw instanceof CompoundTag compound) {
            if (compound.contains(KEY_X, Tag.TAG_INT)
                    && compound.contains(KEY_Y, Tag.TAG_INT)
                    && compound.contains(KEY_Z, Tag.TAG_INT)) {
                return new int[]{
                        compound.getInt(KEY_X), compound.getInt(KEY_Y), compound.getInt(KEY_Z)};
            }
            if (compound.contains(KEY_POS, Tag.TAG_INT_ARRAY)) {
                int[] parts = compound.getIntArray(KEY_POS);
                if (parts.length == 3) {
                    return parts;
                }
            }
            throw new BlueprintException(BlueprintReason.INVALID_POSITION, key);
        }
        if (raw instanceof IntArrayTag intArray) {
            int[] parts = intArray.getAsIntArray();
            if (parts.length == 3) {
                return parts;
            }
        }
        throw new BlueprintException(BlueprintReason.INVALID_POSITION, key);
    }

    private static CompoundTag posToTag(int[] pos) {
        CompoundTag tag = new CompoundTag();
        tag.putInt(KEY_X, pos[0]);
        tag.putInt(KEY_Y, pos[1]);
        tag.putInt(KEY_Z, pos[2]);
        return tag;
    }

    /**
     * Accepts an int array tag, or a list whose items are all IntTags. A list with any other item
     * fails, and so does a missing key. An empty list gives an empty array, which the length check
     * in toCanonical then rejects for any valid box.
     */
    private static int[] readStateList(CompoundTag tag) {
        Tag raw = tag.get(KEY_STATE_LIST);
        if (raw instanceof IntArrayTag intArray) {
            return intArray.getAsIntArray();
        }
        if (raw instanceof ListTag list) {
            int[] out = new int[list.size()];
            for (int i = 0; i < out.length; i++) {
                Tag item = list.get(i);
                if (!(item instanceof IntTag intTag)) {
                    throw new BlueprintException(BlueprintReason.MISSING_STATELIST, "non-int element");
                }
                out[i] = intTag.getAsInt();
            }
            return out;
        }
        throw new BlueprintException(BlueprintReason.MISSING_STATELIST, KEY_STATE_LIST);
    }

    // Ids without a namespace fall back to the default namespace.
    private static ResourceLocation toResourceLocation(String id) {
        return id.indexOf(':') < 0
                ? ResourceLocation.withDefaultNamespace(id)
                : ResourceLocation.parse(id);
    }
}
