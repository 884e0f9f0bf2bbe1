// Stand-in for NeoForge (not available here): only what this mod calls.
package net.neoforged.neoforge.client.model;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.block.model.ItemOverrides;
import net.minecraft.client.renderer.block.model.ItemTransforms;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.client.RenderTypeGroup;

public interface IModelBuilder<T extends IModelBuilder<T>> {
    static IModelBuilder<?> of(boolean hasAmbientOcclusion, boolean usesBlockLight, boolean isGui3d, ItemTransforms transforms,
            ItemOverrides overrides, TextureAtlasSprite particle, RenderTypeGroup renderTypes) {
        // usesBlockLight, isGui3d, transforms and renderTypes are dropped here; NeoForge passes
        // them into the model it builds.
        return new Simple(hasAmbientOcclusion, overrides, particle);
    }

    T addCulledFace(Direction facing, BakedQuad quad);

    T addUnculledFace(BakedQuad quad);

    BakedModel build();

    final class Simple implements IModelBuilder<Simple> {
        private final boolean hasAmbientOcclusion;
        private final ItemOverrides overrides;
        private final TextureAtlasSprite particle;
        private final List<BakedQuad> unculled = new ArrayList<>();
        private final Map<Direction, List<BakedQuad>> culled = new EnumMap<>(Direction.class);

        private Simple(boolean hasAmbientOcclusion, ItemOverrides overrides, TextureAtlasSprite particle) {
            this.hasAmbientOcclusion = hasAmbientOcclusion;
            this.overrides = overrides;
            this.particle = particle;
        }

        @Override
        public Simple addCulledFace(Direction facing, BakedQuad quad) {
            culled.computeIfAbsent(facing, side -> new ArrayList<>()).add(quad);
            return this;
        }

        @Override
        public Simple addUnculledFace(BakedQuad quad) {
            unculled.add(quad);
            return this;
        }

        @Override
        public BakedModel build() {
            List<BakedQuad> unculledFaces = List.copyOf(unculled);
            Map<Direction, List<BakedQuad>> culledFaces = new EnumMap<>(Direction.class);
            culled.forEach((side, quads) -> culledFaces.put(side, List.copyOf(quads)));
            // The built model ignores state and random and keeps no transforms or render types;
            // NeoForge builds a SimpleBakedModel holding them.
            return new BakedModel() {
                @Override
                public List<BakedQuad> getQuads(BlockState state, Direction side, RandomSource rand) {
                    return side == null ? unculledFaces : culledFaces.getOrDefault(side, List.of());
                }

                @Override
                public boolean useAmbientOcclusion() {
                    return hasAmbientOcclusion;
                }

                @Override
                public boolean isCustomRenderer() {
                    return false;
                }

                @Override
                public TextureAtlasSprite getParticleIcon() {
                    return particle;
                }

                @Override
                public ItemOverrides getOverrides() {
                    return overrides;
                }
            };
        }
    }
}
