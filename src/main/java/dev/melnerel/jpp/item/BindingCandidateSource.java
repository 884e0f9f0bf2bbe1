package dev.melnerel.jpp.item;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.Container;
import net.minecraft.world.level.Level;

/**
 * Decides what the Configurator may bind at a clicked block. {@link #VANILLA} is used until another
 * source is set through {@link Holder#install}.
 */
public interface BindingCandidateSource {
    /** Vanilla fallback: any container blockentity, kind {@code CONTAINER}. */
    BindingCandidateSource VANILLA =
            (level, pos) -> level.getBlockEntity(pos) instanceof Container
                    ? Optional.of(new Candidate(pos, Optional.of(level.dimension()), "CONTAINER"))
                    : Optional.empty();

    /**
     * The bindable candidate the world offers at {@code pos}, or empty when nothing there may be
     * bound.
     */
    Optional<Candidate> candidate(Level level, BlockPos pos);

    /**
     * One bindable place the Configurator relays to the placer. A candidate with an empty
     * {@code dimension} is skipped on hand-over; {@code kind} names the kind of binding.
     */
    record Candidate(BlockPos pos, Optional<ResourceKey<Level>> dimension, String kind) {
        /** The dimension's wire form: a plain {@code namespace:path} string. */
        private static final Codec<ResourceKey<Level>> DIMENSION_CODEC =
                ResourceLocation.CODEC
                        .xmap(
                                location -> ResourceKey.create(
                                        Registries.DIMENSION, location),
                                ResourceKey::location);

        /**
         * Pos, Dim and Kind are the stored field names, so renaming them stops existing stacks
         * from decoding. A missing Dim decodes to an empty dimension, and such a candidate is
         * skipped on hand-over.
         */
        public static final Codec<Candidate> CODEC = RecordCodecBuilder.create(instance -> instance.group(
                BlockPos.CODEC.fieldOf("Pos").forGetter(Candidate::pos),
                DIMENSION_CODEC.optionalFieldOf("Dim").forGetter(Candidate::dimension),
                Codec.STRING.fieldOf("Kind").forGetter(Candidate::kind))
                .apply(instance, Candidate::new));

        /** The bindings list's wire form. */
        public static final Codec<List<Candidate>> LIST_CODEC = CODEC.listOf();
    }

    /** The source in effect, read on the item-use path. */
    final class Holder {
        /**
         * One value is shared by the whole process. Anything read before install sees VANILLA.
         */
        private static BindingCandidateSource current = VANILLA;

        public static BindingCandidateSource get() {
            return current;
        }

        /**
         * This replaces the source for every later read, including reads from stacks already in
         * use.
         */
        public static void install(BindingCandidateSource source) {
            current = source;
        }

        private Holder() {}
    }
}
