package dev.melnerel.jpp.region;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderGetter;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

/**
 * Immutable snapshot of one Region: size L, a deduplicated palette, and L.x*L.y*L.z palette indices.
 *
 * <p>Cell storage is one palette index per cell, flat-indexed by {@link TilingMath#flatIndex
 * TilingMath.flatIndex} (Y-major: {@code (y*sizeX + x)*sizeZ + z}). Within the palette the first
 * air state (if any) is recorded as the air slot.
 *
 * <p>Tiled reads go through {@link TilingMath#floorMod} and carry no per-cell allocation.
 *
 * <p>The fluid rule ({@link FluidRule}) is enforced at construction, so a fluid state never appears
 * inside a snapshot.
 */
public final class RegionSnapshot {
    public static final String KEY_VERSION = "Version";
    public static final String KEY_SIZE = "Size";
    public static final String KEY_PALETTE = "Palette";
    public static final String KEY_INDICES = "Indices";
    public static final int CURRENT_VERSION = 1;

    /** Sentinel {@link #airPaletteIndex()} when the palette holds no air state. */
    public static final int NO_AIR = -1;

    private final BlockPos size;
    private final List<BlockState> palette;
    private final int[] indices;
    private final int airPaletteIndex;

    /**
     * @param size    Region box size L, each axis >= 1
     * @param palette non-empty, no fluid state ({@link FluidRule})
     * @param indices flat cell -> palette index; length must equal Lx*Ly*Lz, every value a valid index
     */
    public RegionSnapshot(BlockPos size, List<BlockState> palette, int[] indices) {
        Objects.requireNonNull(size, "size");
        Objects.requireNonNull(palette, "palette");
        Objects.requireNonNull(indices, "indices");

        int sizeX = TilingMath.requirePeriod(size.getX(), "X");
        int sizeY = TilingMath.requirePeriod(size.getY(), "Y");
        int sizeZ = TilingMath.requirePeriod(size.getZ(), "Z");

        // Multiplying in long keeps a large box from wrapping. For example, 2000x2000x1000 is
        // 4,000,000,000 cells, which is over Integer.MAX_VALUE and is rejected here instead of
        // turning negative.
        long volume = (long) sizeX * sizeY * sizeZ;
        if (volume > Integer.MAX_VALUE) {
            throw new IllegalArgumentException("Region volume " + volume + " exceeds int[] capacity");
        }
        if (indices.length != volume) {
            throw new IllegalArgumentException(
                    "Region has " + indices.length + " cells but size "
                            + sizeX + "x" + sizeY + "x" + sizeZ + " implies " + volume + " cells");
        }
        if (palette.isEmpty()) {
            throw new IllegalArgumentException("Region palette must not be empty");
        }
        // Every index is range-checked once here, so the readers below can index the palette
        // without checking it again.
        for (int index : indices) {
            if (index < 0 || index >= palette.size()) {
                throw new IllegalArgumentException(
                        "Palette index " + index + " out of range " + palette.size());
            }
        }
        // The fluid rule runs only after the shape checks pass, so a malformed snapshot reports
        // its shape error first.
        if (FluidRule.containsFluid(palette)) {
            throw new FluidRule.FluidInRegionException();
        }

        // A fresh BlockPos is stored rather than the argument, so a caller's MutableBlockPos
        // cannot change the stored size later.
        this.size = new BlockPos(sizeX, sizeY, sizeZ);
        // The palette and indices are both copied, so later edits to the caller's list or array
        // cannot reach this snapshot.
        this.palette = Collections.unmodifiableList(new ArrayList<>(palette));
        this.indices = indices.clone();

        int air = NO_AIR;
        // Only the first air state becomes the air slot. This constructor accepts duplicate or
        // other air states, and any later one counts as a block in blockCount.
        for (int i = 0; i < this.palette.size(); i++) {
            if (this.palette.get(i).isAir()) {
                air = i;
                break;
            }
        }
        this.airPaletteIndex = air;
    }

    /** The minimal 1x1x1 air Region. */
    public static RegionSnapshot empty() {
        return of(new BlockPos(1, 1, 1), List.of(Blocks.AIR.defaultBlockState()));
    }

    /**
     * Builds a snapshot from a fully materialised cell list, interning into a deduplicated palette.
     * {@code cells} is Y-major ({@code (y*sizeX + x)*sizeZ + z}) and must have length sizeX*sizeY*sizeZ.
     */
    public static RegionSnapshot of(BlockPos size, List<BlockState> cells) {
        Objects.requireNonNull(cells, "cells");
        // internAll yields one palette index per cell, in the same Y-major order as cells.
        Palette<BlockState> palette = Palette.create();
        int[] cellIndices = palette.internAll(cells);
        return new RegionSnapshot(size, palette.values(), cellIndices);
    }

    /** The Region box size L; each axis >= 1. */
    public BlockPos size() {
        return size;
    }

    public int sizeX() {
        return size.getX();
    }

    public int sizeY() {
        return size.getY();
    }

    public int sizeZ() {
        return size.getZ();
    }

    /** Total cells, L.x*L.y*L.z. */
    public int volume() {
        return indices.length;
    }

    /**
     * Cells not holding the air slot: an all-air Region has {@code blockCount() == 0}. Without a
     * palette air slot every cell counts.
     */
    public int blockCount() {
        // With no air slot there is nothing to skip, so the scan is not needed.
        if (airPaletteIndex == NO_AIR) {
            return indices.length;
        }
        int count = 0;
        for (int index : indices) {
            if (index != airPaletteIndex) {
                count++;
            }
        }
        return count;
    }

    public int paletteSize() {
        return palette.size();
    }

    /** Read-only palette view, in stable index order. */
    public List<BlockState> palette() {
        return palette;
    }

    /** Canonical palette lookup; throws rather than wrapping so a bad index shows up at once. */
    public BlockState paletteState(int paletteIndex) {
        if (paletteIndex < 0 || paletteIndex >= palette.size()) {
            throw new IndexOutOfBoundsException(
                    "Palette index " + paletteIndex + " out of range " + palette.size());
        }
        return palette.get(paletteIndex);
    }

    /** A defensive copy of the dense palette-index array, Y-major. */
    public int[] copyIndices() {
        return indices.clone();
    }

    /**
     * This snapshot rotated about +Y by quarter-turns (0..3, CW viewed from above), pure int remap.
     * Rotation swaps the X and Z extents, hence the new {@link BlockPos}. Palette blockstates are
     * rotated too.
     */
    public RegionSnapshot rotated(int quarterTurns) {
        // The switch runs before the zero shortcut, so any count outside 0..3 throws. Zero returns
        // this same instance, since nothing in it can change.
        Rotation rotation = switch (quarterTurns) {
            case 0 -> Rotation.NONE;
            case 1 -> Rotation.CLOCKWISE_90;
            case 2 -> Rotation.CLOCKWISE_180;
            case 3 -> Rotation.COUNTERCLOCKWISE_90;
            default -> throw new IllegalArgumentException("Invalid quarter turns: " + quarterTurns);
        };
        if (quarterTurns == 0) {
            return this;
        }

        // Odd turns swap the X and Z extents, so a 2x1x3 box becomes 3x1x2.
        int sx = (quarterTurns & 1) == 0 ? sizeX() : sizeZ();
        int sz = (quarterTurns & 1) == 0 ? sizeZ() : sizeX();
        int[] rotated = new int[indices.length];
        for (int y = 0; y < sizeY(); y++) {
            for (int x = 0; x < sizeX(); x++) {
                for (int z = 0; z < sizeZ(); z++) {
                    // destination cell of (x, z) in the rotated box
                    int rx = switch (quarterTurns) {
                        case 1 -> sizeZ() - 1 - z;
                        case 2 -> sizeX() - 1 - x;
                        default -> z;
                    };
                    int rz = switch (quarterTurns) {
                        case 1 -> x;
                        case 2 -> sizeZ() - 1 - z;
                        default -> sizeX() - 1 - x;
                    };
                    // The destination index uses the new extents (sx, sz), not the source ones.
                    rotated[TilingMath.flatIndex(rx, y, rz, sx, sizeY(), sz)] =
                            paletteIndexAt(x, y, z);
                }
            }
        }
        // Going through the constructor re-validates the rotated palette and recomputes the air
        // slot.
        return new RegionSnapshot(
                new BlockPos(sx, sizeY(), sz),
                palette.stream().map(state -> state.rotate(rotation)).toList(),
                rotated);
    }

    /** True when the palette has an air slot. */
    public boolean hasAir() {
        return airPaletteIndex != NO_AIR;
    }

    /** The palette slot holding the first air state, or {@link #NO_AIR}. */
    public int airPaletteIndex() {
        return airPaletteIndex;
    }

    /** The raw palette index at a literal in-bounds local cell (no tiling). */
    public int paletteIndexAt(int localX, int localY, int localZ) {
        return indices[TilingMath.flatIndex(localX, localY, localZ, sizeX(), sizeY(), sizeZ())];
    }

    /** The raw palette index at a flat cell. */
    public int paletteIndexAtFlat(int flatIndex) {
        // An explicit check, so the error names the region size instead of a bare array index.
        if (flatIndex < 0 || flatIndex >= indices.length) {
            throw new IndexOutOfBoundsException("Flat cell " + flatIndex + " is outside region "
                    + sizeX() + "x" + sizeY() + "x" + sizeZ() + " (" + indices.length + " cells)");
        }
        return indices[flatIndex];
    }

    /** The BlockState at a literal local cell, inside [0, L); air included. */
    public BlockState stateAt(int localX, int localY, int localZ) {
        // The lookup goes through flatIndex, so a coordinate outside [0, L) throws
        // IndexOutOfBoundsException instead of wrapping. Use stateTiled for wrapping reads.
        return palette.get(paletteIndexAt(localX, localY, localZ));
    }

    public BlockState stateAt(BlockPos local) {
        return stateAt(local.getX(), local.getY(), local.getZ());
    }

    public BlockPos localTo(int localX, int localY, int localZ) {
        TilingMath.checkCell(localX, localY, localZ, sizeX(), sizeY(), sizeZ());
        return new BlockPos(localX, localY, localZ);
    }

    /**
     * BlockState at a *world* position under the tiling read: {@code localAxis = floorMod(world - anchor, L)}
     * per axis.
     */
    public BlockState stateTiled(BlockPos anchor, BlockPos worldPos) {
        // This accepts any world position, because each axis is folded into [0, L) before the
        // lookup.
        return palette.get(tiledPaletteIndex(anchor, worldPos));
    }

    public BlockState stateTiled(int anchorX, int anchorY, int anchorZ,
                                 int worldX, int worldY, int worldZ) {
        return palette.get(tiledPaletteIndex(anchorX, anchorY, anchorZ, worldX, worldY, worldZ));
    }

    /** The palette index a tiled world read resolves to. */
    public int tiledPaletteIndex(BlockPos anchor, BlockPos worldPos) {
        return tiledPaletteIndex(
                anchor.getX(), anchor.getY(), anchor.getZ(),
                worldPos.getX(), worldPos.getY(), worldPos.getZ());
    }

    public int tiledPaletteIndex(int anchorX, int anchorY, int anchorZ,
                                 int worldX, int worldY, int worldZ) {
        return TilingMath.tiledPaletteIndex(indices, sizeX(), sizeY(), sizeZ(),
                anchorX, anchorY, anchorZ, worldX, worldY, worldZ);
    }

    /** The local cell a world position maps to when the anchor sits at {@code anchor}. */
    public BlockPos localOfTiled(BlockPos anchor, BlockPos worldPos) {
        // For example, anchor X 10, world X 7 and size X 4 give floorMod(-3, 4) = 1.
        return new BlockPos(
                TilingMath.localAxis(anchor.getX(), worldPos.getX(), sizeX()),
                TilingMath.localAxis(anchor.getY(), worldPos.getY(), sizeY()),
                TilingMath.localAxis(anchor.getZ(), worldPos.getZ(), sizeZ()));
    }

    // --- NBT -----------------------------------------------------------------

    /**
     * Save tag: {@code {Version, Size, Palette:[BlockState NBTs..], Indices:[int..]}}.
     */
    public CompoundTag toTag(HolderLookup.Provider registries) {
        Objects.requireNonNull(registries, "registries");
        CompoundTag tag = new CompoundTag();
        tag.putInt(KEY_VERSION, CURRENT_VERSION);
        // Size is written as exactly three ints in X, Y, Z order, and fromTag rejects any other
        // length.
        tag.putIntArray(KEY_SIZE, new int[] {size.getX(), size.getY(), size.getZ()});
        ListTag paletteTag = new ListTag();
        for (BlockState state : palette) {
            paletteTag.add(NbtUtils.writeBlockState(state));
        }
        tag.put(KEY_PALETTE, paletteTag);
        tag.putIntArray(KEY_INDICES, indices);
        return tag;
    }

    /** Loads a snapshot written by {@link #toTag}; {@code registries} resolves the block registry. */
    public static RegionSnapshot fromTag(CompoundTag tag, HolderLookup.Provider registries) {
        Objects.requireNonNull(tag, "tag");
        Objects.requireNonNull(registries, "registries");
        // Presence is checked together with the tag type, so a field stored with the wrong type
        // fails here with a clear message.
        if (!tag.contains(KEY_SIZE, Tag.TAG_INT_ARRAY) || !tag.contains(KEY_INDICES, Tag.TAG_INT_ARRAY)) {
            throw new IllegalArgumentException("Region tag is missing Size/Indices");
        }
        if (!tag.contains(KEY_PALETTE, Tag.TAG_LIST)) {
            throw new IllegalArgumentException("Region tag is missing Palette");
        }

        int[] sizeParts = tag.getIntArray(KEY_SIZE);
        if (sizeParts.length != 3) {
            throw new IllegalArgumentException("Region Size must hold 3 ints, got " + sizeParts.length);
        }
        ListTag paletteTag = tag.getList(KEY_PALETTE, Tag.TAG_COMPOUND);
        HolderGetter<Block> blocks = registries.lookupOrThrow(Registries.BLOCK);
        List<BlockState> snapshotPalette = new ArrayList<>(paletteTag.size());
        for (int i = 0; i < paletteTag.size(); i++) {
            snapshotPalette.add(NbtUtils.readBlockState(blocks, paletteTag.getCompound(i)));
        }
        // Axis sizes, index count, index range and the fluid rule are all enforced by the
        // constructor, so a corrupt tag fails there.
        return new RegionSnapshot(
                new BlockPos(sizeParts[0], sizeParts[1], sizeParts[2]),
                snapshotPalette,
                tag.getIntArray(KEY_INDICES));
    }

    /**
     * Codec form of the save shape (Size, Palette, Indices).
     */
    public static Codec<RegionSnapshot> codec() {
        // Unlike toTag, this form carries no Version field. Indices are boxed into a List<Integer>
        // one cell at a time.
        return RecordCodecBuilder.create(instance -> instance.group(
                BlockPos.CODEC.fieldOf(KEY_SIZE).forGetter(RegionSnapshot::size),
                BlockState.CODEC.listOf().fieldOf(KEY_PALETTE).forGetter(s -> s.palette),
                Codec.INT.listOf().fieldOf(KEY_INDICES).forGetter(s -> boxedIndices(s.indices))
        ).apply(instance, (pos, states, cellIndices) ->
                new RegionSnapshot(pos, states, unboxIndices(cellIndices))));
    }

    private static int[] unboxIndices(List<Integer> list) {
        int[] out = new int[list.size()];
        for (int i = 0; i < out.length; i++) {
            out[i] = list.get(i);
        }
        return out;
    }

    private static List<Integer> boxedIndices(int[] values) {
        List<Integer> out = new ArrayList<>(values.length);
        for (int value : values) {
            out.add(value);
        }
        return out;
    }

    // --- equality ------------------------------------------------------------

    /**
     * Deterministic content hash: FNV-1a-style mixing over size, palette (registry name plus property
     * names and values — not JVM-randomized {@code hashCode}) and the index array.
     */
    public long contentHash() {
        // This is the 64-bit FNV-1a offset basis, and mix multiplies by the 64-bit FNV prime.
        long hash = 1469598103934665603L;
        hash = mix(hash, size.getX());
        hash = mix(hash, size.getY());
        hash = mix(hash, size.getZ());
        // Mixing the palette size fixes where the palette hashes end and the index stream begins.
        hash = mix(hash, palette.size());
        for (BlockState state : palette) {
            hash = mix(hash, stableStateHash(state));
        }
        for (int index : indices) {
            hash = mix(hash, index);
        }
        return hash;
    }

    private static int stableStateHash(BlockState state) {
        // The registry name does not change between runs. A holder with no key falls back to the
        // description id.
        int hash = state.getBlockHolder().unwrapKey().map(key -> key.location().toString())
                .orElseGet(() -> state.getBlock().getDescriptionId()).hashCode();
        Map<Property<?>, Comparable<?>> values = state.getValues();
        hash = 31 * hash + values.size();
        for (Map.Entry<Property<?>, Comparable<?>> entry : values.entrySet()) {
            hash = 31 * hash + entry.getKey().getName().hashCode();
            // Property values are hashed through their String form, because String.hashCode is
            // fixed by its specification and identity hashes are not.
            hash = 31 * hash + String.valueOf(entry.getValue()).hashCode();
        }
        return hash;
    }

    private static long mix(long hash, int value) {
        // Masking to unsigned 32 bits stops a negative value from sign-extending into the high
        // word before the xor.
        return (hash ^ (value & 0xFFFFFFFFL)) * 0x100000001B3L;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof RegionSnapshot that)) {
            return false;
        }
        // Palette order counts, so two snapshots that resolve to the same states in every cell are
        // unequal if their palettes are ordered differently.
        return size.equals(that.size)
                && palette.equals(that.palette)
                && Arrays.equals(indices, that.indices);
    }

    @Override
    public int hashCode() {
        // This combines the same three fields that equals compares.
        return 31 * (31 * size.hashCode() + palette.hashCode()) + Arrays.hashCode(indices);
    }

    @Override
    public String toString() {
        return "RegionSnapshot[" + sizeX() + "x" + sizeY() + "x" + sizeZ()
                + " palette=" + palette.size() + " air=" + hasAir() + "]";
    }
}
