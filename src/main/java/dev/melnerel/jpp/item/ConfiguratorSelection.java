/*
 * Holds a two-corner block selection and the dimension it was made in, as an immutable value with
 * a codec whose three fields are each optional. Setting a corner returns a new selection. Setting
 * it from a dimension other than the stored one drops the other corner and takes on the new
 * dimension. droppedCorners reports which positions that switch would lose, so callers must
 * evaluate it on the selection from before the update.
 */
package dev.melnerel.jpp.item;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;

public record ConfiguratorSelection(Optional<BlockPos> first, Optional<BlockPos> second, Optional<ResourceKey<Level>> dimension) {
    public static final ConfiguratorSelection EMPTY = new ConfiguratorSelection(Optional.empty(), Optional.empty(), Optional.empty());
    /**
     * Dimension keys are stored as their resource location and rebuilt under the dimension
     * registry on decode.
     */
    private static final Codec<ResourceKey<Level>> DIMENSION_CODEC = ResourceLocation.CODEC.xmap(id -> ResourceKey.create(Registries.DIMENSION, id), ResourceKey::location);
    public static final Codec<ConfiguratorSelection> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            BlockPos.CODEC.optionalFieldOf("First").forGetter(ConfiguratorSelection::first),
            BlockPos.CODEC.optionalFieldOf("Second").forGetter(ConfiguratorSelection::second),
            DIMENSION_CODEC.optionalFieldOf("Dimension").forGetter(ConfiguratorSelection::dimension)
    ).apply(instance, ConfiguratorSelection::new));

    public boolean complete() {
        return first.isPresent() && second.isPresent();
    }

    /**
     * A selection decoded with both corners but no Dimension field is complete yet not
     * deliverable.
     */
    public boolean deliverable() {
        return complete() && dimension.isPresent();
    }

    public ConfiguratorSelection withFirst(BlockPos pos, ResourceKey<Level> here) {
        return corner(pos, here, true);
    }

    public ConfiguratorSelection withSecond(BlockPos pos, ResourceKey<Level> here) {
        return corner(pos, here, false);
    }

    private ConfiguratorSelection corner(BlockPos pos, ResourceKey<Level> here, boolean firstCorner) {
        // A missing dimension never matches, so the first corner set on EMPTY always starts fresh.
        // Example: {A, B, overworld}.withSecond(C, nether) gives {empty, C, nether}.
        boolean sameWorld = dimension.map(here::equals).orElse(false);
        if (!sameWorld) return new ConfiguratorSelection(
                firstCorner ? Optional.of(pos) : Optional.empty(),
                firstCorner ? Optional.empty() : Optional.of(pos),
                Optional.of(here));
        return firstCorner
                ? new ConfiguratorSelection(Optional.of(pos), second, Optional.of(here))
                : new ConfiguratorSelection(first, Optional.of(pos), Optional.of(here));
    }

    public static List<BlockPos> droppedCorners(ConfiguratorSelection before, ResourceKey<Level> here) {
        List<BlockPos> gone = new ArrayList<>();
        // In the same dimension corner() keeps both corners, so nothing is reported; otherwise
        // every present corner is lost, e.g. both A and B.
        if (before.dimension().map(here::equals).orElse(false)) return gone;
        before.first().ifPresent(gone::add);
        before.second().ifPresent(gone::add);
        return gone;
    }

    /**
     * Throws NoSuchElementException when the corner is absent, so callers check complete() first.
     */
    public BlockPos firstPos() {
        return first.orElseThrow();
    }

    public BlockPos secondPos() {
        return second.orElseThrow();
    }
}
