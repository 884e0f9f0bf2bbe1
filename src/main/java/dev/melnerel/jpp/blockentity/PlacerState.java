/*
 * Holds the Placer's settings as an immutable record that changes only by building a new one. The
 * with* methods swap a single component and, like every construction, pass through the compact
 * constructor, which recopies the bindings and requires a facing. Values are stored as given, and
 * clamped applies the configured limits separately. encode and decode carry the record through
 * NBT. decode falls back to defaults for absent or unparseable names and drops single bad
 * bindings. The region payload can be left out, in which case only its hash is written.
 */
package dev.melnerel.jpp.blockentity;

import dev.melnerel.jpp.JustPlatformPlacer;
import dev.melnerel.jpp.config.JPPRules;
import dev.melnerel.jpp.placement.BindingKind;
import dev.melnerel.jpp.placement.Materialize;
import dev.melnerel.jpp.placement.PasteFacing;
import dev.melnerel.jpp.placement.Planter;
import dev.melnerel.jpp.region.RegionCapture;
import dev.melnerel.jpp.region.RegionSnapshot;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.Function;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.Vec3i;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;

/**
 * The Placer's whole persistent configuration as one immutable value. Every change goes through here
 * ({@code with*}).
 */
public record PlacerState(
        Planter planter,
        Materialize materialize,
        int repeatX,
        int repeatZ,
        Vec3i originOffset,
        List<PlacerState.Binding> bindings,
        RegionSnapshot region,
        PasteFacing facing) {

    /**
     * NBT keys for the settings; encode and decode use identical string literals rather than these
     * constants.
     */
    public static final String KEY_FACING = "Facing";
    public static final String KEY_PLANTER = "Planter";
    public static final String KEY_MATERIALIZE = "Materialize";
    public static final String KEY_REPEAT_X = "RepeatX";
    public static final String KEY_REPEAT_Z = "RepeatZ";
    public static final String KEY_OFFSET = "OriginOffset";
    public static final String KEY_BINDINGS = "Bindings";
    public static final String KEY_REGION = "Region";
    public static final String KEY_REGION_HASH = "RegionHash";

    /** Same as the full constructor with the facing defaulted to {@link PasteFacing#SOUTH}. */
    public PlacerState(Planter planter, Materialize materialize, int repeatX, int repeatZ, Vec3i originOffset,
            List<Binding> bindings, RegionSnapshot region) {
        this(planter, materialize, repeatX, repeatZ, originOffset, bindings, region, PasteFacing.SOUTH);
    }

    /** The starting configuration: platform planter, real blocks, 1x1 repeat, no offset, no bindings, empty region. */
    public static final PlacerState DEFAULT =
            new PlacerState(Planter.PLATFORM, Materialize.REAL_BLOCKS, 1, 1, Vec3i.ZERO, List.of(), RegionSnapshot.empty());

    /**
     * List.copyOf gives an unmodifiable copy and throws on null elements, so a caller's list
     * cannot change the state later; facing is the only component null-checked here.
     */
    public PlacerState {
        bindings = List.copyOf(bindings);
        Objects.requireNonNull(facing, "facing");
    }

    /** A bound block, identified by its position and dimension. */
    public record Binding(BlockPos pos, ResourceKey<Level> dimension, BindingKind kind) {
        private static final String KEY_POS = "Pos";
        private static final String KEY_DIMENSION = "Dimension";
        private static final String KEY_KIND = "Kind";

        /**
         * Stores the position via NbtUtils, the dimension as its namespace:path string and the
         * kind by its enum name, the forms fromTag reads back.
         */
        CompoundTag toTag() {
            CompoundTag tag = new CompoundTag();
            tag.put(KEY_POS, NbtUtils.writeBlockPos(pos));
            tag.putString(KEY_DIMENSION, dimension.location().toString());
            tag.putString(KEY_KIND, kind.name());
            return tag;
        }

        @Nullable
        static Binding fromTag(CompoundTag tag) {
            var pos = NbtUtils.readBlockPos(tag, KEY_POS).orElse(null);
            // An unrecognised kind name becomes null when byName throws IllegalArgumentException;
            // any other exception is not caught.
            BindingKind kind = orDefault(tag.getString(KEY_KIND), BindingKind::byName, null);
            // A binding without a usable position or kind is dropped, and decode skips null
            // results.
            if (pos == null || kind == null) {
                return null;
            }
            ResourceLocation dimension;
            try {
                // ResourceLocation.parse throws a RuntimeException subtype on illegal characters,
                // which the catch below turns into a skipped binding.
                dimension = ResourceLocation.parse(tag.getString(KEY_DIMENSION));
            } catch (RuntimeException unparseable) {
                // An unparseable dimension drops only this binding, not the rest of the settings.
                JustPlatformPlacer.LOGGER.warn(
                        "Placer binding for {} at {} names a dimension this build cannot parse ({}): "
                                + "{} - this row is dropped and the rest of the settings are kept",
                        kind.name(),
                        pos.toShortString(),
                        tag.getString(KEY_DIMENSION),
                        unparseable);
                return null;
            }
            return new Binding(pos, ResourceKey.create(Registries.DIMENSION, dimension), kind);
        }
    }

    /**
     * Each with* method copies every other component unchanged and swaps one, passing the result
     * through the compact constructor again.
     */
    public PlacerState withFacing(PasteFacing next) {
        return new PlacerState(planter, materialize, repeatX, repeatZ, originOffset, bindings, region, next);
    }

    public PlacerState withPlanter(Planter next) {
        return new PlacerState(next, materialize, repeatX, repeatZ, originOffset, bindings, region, facing);
    }

    public PlacerState withMaterialize(Materialize next) {
        return new PlacerState(planter, next, repeatX, repeatZ, originOffset, bindings, region, facing);
    }

    /**
     * Stores the counts unchecked; clamped brings them inside the configured limits.
     */
    public PlacerState withRepeat(int nextRepeatX, int nextRepeatZ) {
        return new PlacerState(planter, materialize, nextRepeatX, nextRepeatZ, originOffset, bindings, region, facing);
    }

    public PlacerState withOffset(Vec3i nextOffset) {
        return new PlacerState(planter, materialize, repeatX, repeatZ, nextOffset, bindings, region, facing);
    }

    public PlacerState withRegion(RegionSnapshot nextRegion) {
        return new PlacerState(planter, materialize, repeatX, repeatZ, originOffset, bindings, nextRegion, facing);
    }

    public PlacerState withBinding(BlockPos pos, ResourceKey<Level> dimension, String kindId) {
        BindingKind kind = BindingKind.byName(kindId);
        // Duplicates are matched on position and dimension only: binding the same block again with
        // another kind returns this unchanged, keeping the first kind.
        if (bindings.stream().anyMatch(it -> it.pos().equals(pos) && it.dimension().equals(dimension))) {
            return this;
        }
        // The record's list is unmodifiable, so a mutable copy is extended and becomes the new
        // state's list.
        List<Binding> next = new ArrayList<>(bindings);
        next.add(new Binding(pos, dimension, kind));
        return new PlacerState(planter, materialize, repeatX, repeatZ, originOffset, next, region, facing);
    }

    public PlacerState withoutBinding(BlockPos pos, ResourceKey<Level> dimension) {
        // Keeps every binding that differs in position or dimension; several entries for one block
        // would all be removed together.
        List<Binding> kept = bindings.stream()
                .filter(it -> !it.pos().equals(pos) || !it.dimension().equals(dimension))
                .toList();
        // An unchanged size means nothing matched, and the same instance is returned instead of an
        // equal copy.
        return kept.size() == bindings.size()
                ? this
                : new PlacerState(planter, materialize, repeatX, repeatZ, originOffset, kept, region, facing);
    }

    /** Clamp the repeat counts and the origin offset to the configured limits. */
    public PlacerState clamped() {
        // Only the repeat counts and the offset pass through JPPRules; planter, mode, bindings,
        // region and facing are kept as they are.
        return new PlacerState(
                planter,
                materialize,
                JPPRules.clampRepeatX(repeatX),
                JPPRules.clampRepeatZ(repeatZ),
                JPPRules.clampOffset(originOffset),
                bindings,
                region,
                facing);
    }

    /** Captures the box between the two corners and returns {@code base} with that region. */
    public static PlacerState capturedInto(Level level, BlockPos cornerA, BlockPos cornerB, PlacerState base) {
        return base.withRegion(RegionCapture.capture(level, cornerA, cornerB));
    }

    /**
     * With withRegionPayload false only the region's content hash is written; decode does not read
     * that hash back.
     */
    public void encode(CompoundTag tag, HolderLookup.Provider registries, boolean withRegionPayload) {
        tag.putString("Facing", facing.name());
        tag.putString("Planter", planter.name());
        tag.putString("Materialize", materialize.name());
        tag.putInt("RepeatX", repeatX);
        tag.putInt("RepeatZ", repeatZ);
        tag.put("OriginOffset", vec3i(originOffset));
        ListTag bindingList = new ListTag();
        for (Binding binding : bindings) {
            bindingList.add(binding.toTag());
        }
        tag.put("Bindings", bindingList);
        tag.putLong("RegionHash", region.contentHash());
        if (withRegionPayload) {
            tag.put("Region", region.toTag(registries));
        }
    }

    public static PlacerState decode(CompoundTag tag, HolderLookup.Provider registries) {
        // A missing offset compound reads as empty, whose ints default to 0, giving a zero offset.
        Vec3i offset = readVec3i(tag.getCompound("OriginOffset"));
        List<Binding> decoded = new ArrayList<>();
        // getList returns an empty list when the key is absent or holds another element type,
        // leaving no bindings.
        for (Tag entry : tag.getList("Bindings", Tag.TAG_COMPOUND)) {
            Binding binding = Binding.fromTag((CompoundTag) entry);
            if (binding != null) {
                decoded.add(binding);
            }
        }
        // Without a Region payload, e.g. a tag encoded with withRegionPayload false, the decoded
        // state has an empty region.
        RegionSnapshot region =
                tag.contains("Region", Tag.TAG_COMPOUND)
                        ? RegionSnapshot.fromTag(tag.getCompound("Region"), registries)
                        : RegionSnapshot.empty();
        // Repeat counts are taken as stored, 0 when absent, and are not clamped here; planter and
        // materialize fall back to DEFAULT's values, and facing to SOUTH when its key is missing.
        return new PlacerState(
                orDefault(tag.getString("Planter"), Planter::byName, DEFAULT.planter),
                orDefault(tag.getString("Materialize"), Materialize::byName, DEFAULT.materialize),
                tag.getInt("RepeatX"),
                tag.getInt("RepeatZ"),
                offset,
                decoded,
                region,
                tag.contains("Facing") ? PasteFacing.valueOf(tag.getString("Facing")) : PasteFacing.SOUTH);
    }

    /** Returns {@code fallback} when a stored name no longer parses. */
    private static <T> T orDefault(String name, Function<String, T> parser, T fallback) {
        // Only IllegalArgumentException from the parser yields the fallback; any other exception
        // reaches the caller.
        try {
            return parser.apply(name);
        } catch (IllegalArgumentException e) {
            return fallback;
        }
    }

    private static CompoundTag vec3i(Vec3i value) {
        CompoundTag tag = new CompoundTag();
        tag.putInt("X", value.getX());
        tag.putInt("Y", value.getY());
        tag.putInt("Z", value.getZ());
        return tag;
    }

    private static Vec3i readVec3i(CompoundTag tag) {
        return new Vec3i(tag.getInt("X"), tag.getInt("Y"), tag.getInt("Z"));
    }
}
