/*
 * Links a placement to a storage block, identified by dimension, position and kind, and
 * round-trips that link through an NBT compound. The compact constructor rejects nulls and runs
 * the position through TilingMath.checkWorldFits, so every Binding, including one rebuilt by
 * fromTag, holds a position that check accepts. toTag and fromTag share the three key constants,
 * so changing one changes the stored format on both sides.
 */
package dev.melnerel.jpp.placement;

import dev.melnerel.jpp.region.TilingMath;

import java.util.Objects;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;

/**
 * Ties a placement to a storage block at a dimension and position, and serializes
 * that link to and from NBT.
 */
public record Binding(ResourceKey<Level> dim, BlockPos pos, BindingKind kind) {

    public static final String KEY_DIMENSION = "Dimension";
    public static final String KEY_POS = "Pos";
    public static final String KEY_KIND = "Kind";

    public Binding {
        Objects.requireNonNull(dim, "dim");
        Objects.requireNonNull(pos, "pos");
        Objects.requireNonNull(kind, "kind");
        // Passing the same point as both min and max corner checks a one-block box.
        TilingMath.checkWorldFits(pos.getX(), pos.getY(), pos.getZ(), pos.getX(), pos.getY(), pos.getZ());
    }

    public CompoundTag toTag() {
        CompoundTag tag = new CompoundTag();
        tag.putString(KEY_DIMENSION, dim.location().toString());
        // Stored as a three-int array, the exact length fromTag demands.
        tag.putIntArray(KEY_POS, new int[] {pos.getX(), pos.getY(), pos.getZ()});
        tag.putString(KEY_KIND, kind.name());
        return tag;
    }

    /** Throws if the tag lacks Dimension or Pos; a missing Kind falls back to CONTAINER. */
    public static Binding fromTag(CompoundTag tag) {
        Objects.requireNonNull(tag, "tag");
        if (!tag.contains(KEY_DIMENSION, Tag.TAG_STRING) || !tag.contains(KEY_POS, Tag.TAG_INT_ARRAY)) {
            throw new IllegalArgumentException("Binding tag is missing Dimension/Pos");
        }
        int[] raw = tag.getIntArray(KEY_POS);
        if (raw.length != 3) {
            throw new IllegalArgumentException("Binding Pos must hold 3 ints, got " + raw.length);
        }
        ResourceKey<Level> boundDim = ResourceKey.create(Registries.DIMENSION,
                ResourceLocation.parse(tag.getString(KEY_DIMENSION)));
        // Only an absent Kind defaults; a present but unknown string makes BindingKind.byName
        // throw.
        BindingKind boundKind = tag.contains(KEY_KIND, Tag.TAG_STRING)
                ? BindingKind.byName(tag.getString(KEY_KIND))
                : BindingKind.CONTAINER;
        return new Binding(boundDim, new BlockPos(raw[0], raw[1], raw[2]), boundKind);
    }
}
