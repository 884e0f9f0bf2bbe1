/*
 * Wraps a plain cube model and, when a mimic has a target, draws the target's model in its place.
 * getModelData runs first for a placed block: it finds the target state, asks the target's model
 * for its own data, and packs both into the returned ModelData. getQuads, getRenderTypes,
 * getParticleIcon and useAmbientOcclusion then read them back and forward to the target model.
 * When no target model resolves, each of them falls back to the wrapped cube or to a default.
 */
package dev.melnerel.jpp.client;

import dev.melnerel.jpp.block.MimicBlock;
import dev.melnerel.jpp.mimic.MimicModelData;

import java.util.List;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;
import net.neoforged.neoforge.client.ChunkRenderTypeSet;
import net.neoforged.neoforge.client.model.BakedModelWrapper;
import net.neoforged.neoforge.client.model.IDynamicBakedModel;
import net.neoforged.neoforge.client.model.data.ModelData;
import net.neoforged.neoforge.client.model.data.ModelProperty;
import net.neoforged.neoforge.common.util.TriState;

import org.jetbrains.annotations.Nullable;

/** Renders a Mimic block as the appearance of its target block state. */
@OnlyIn(Dist.CLIENT)
public final class MimicBakedModel extends BakedModelWrapper<BakedModel> implements IDynamicBakedModel {
    /**
     * The same instance is given to the item overrides in the same bake; resolve turns a target
     * state into its baked model, or null.
     */
    private final MimicModels targetModels;

    public MimicBakedModel(BakedModel whiteCube, MimicModels targetModels) {
        super(whiteCube);
        this.targetModels = targetModels;
    }

    private @Nullable BakedModel targetModel(@Nullable BlockState target) {
        return targetModels.resolve(target);
    }

    /**
     * Reads the target only from the model data and ignores the state argument, so callers that
     * pass null, as getParticleIcon does, get the same answer.
     */
    @Nullable
    private static BlockState targetOf(@Nullable BlockState state, ModelData data) {
        return data.get(MimicModelData.TARGET);
    }

    /**
     * Key under which getModelData stores the target model's own ModelData, nested inside the
     * mimic's.
     */
    private static final ModelProperty<ModelData> TARGET_DATA = new ModelProperty<>();

    @Override
    public ModelData getModelData(BlockAndTintGetter level, BlockPos pos, BlockState state, ModelData data) {
        var target = MimicBlock.targetAt(state, level, pos);
        var model = targetModel(target);
        // Empty data carries no target, so the other methods fall back to the white cube for this
        // block.
        if (model == null) return ModelData.EMPTY;
        // The target's own model data is gathered through the appearance view so it sees
        // neighbouring mimics as their targets.
        var mimicView = new MimicAppearanceView(level);
        var targetData = model.getModelData(mimicView, pos, target, ModelData.EMPTY);
        return ModelData.builder()
            .with(MimicModelData.TARGET, target)
            .with(TARGET_DATA, targetData)
            .build();
    }

    /**
     * Data not built by getModelData has no nested entry, so the target model is given EMPTY
     * instead of null.
     */
    private static ModelData targetData(ModelData data) {
        var targetData = data.get(TARGET_DATA);
        return targetData != null ? targetData : ModelData.EMPTY;
    }

    @Override
    public List<BakedQuad> getQuads(@Nullable BlockState state, @Nullable Direction side, RandomSource rand, ModelData data, @Nullable RenderType renderType) {
        // Target quads are only emitted in the render layers the target model uses; a null
        // render type gets all of them.
        var target = targetOf(state, data);
        var targetModel = targetModel(target);
        if (targetModel == null) {
            return originalModel.getQuads(state, side, rand, data, renderType);
        }

        // For a target whose model uses only cutout, a solid-layer request returns no quads here
        // and the cutout request returns the target's quads, so each quad is drawn once.
        if (renderType != null) {
            var layers = targetModel.getRenderTypes(target, rand, targetData(data));
            if (!layers.contains(renderType)) return List.of();
        }

        return targetModel.getQuads(target, side, rand, targetData(data), renderType);
    }

    @Override
    public ChunkRenderTypeSet getRenderTypes(BlockState state, RandomSource rand, ModelData data) {
        var own = originalModel.getRenderTypes(state, rand, data);
        var target = targetOf(state, data);
        var targetModel = targetModel(target);
        if (targetModel == null) return own;
        var combined = targetModel.getRenderTypes(target, rand, targetData(data));
        // Intersecting with the set of all types leaves the target's set unchanged, so the chunk
        // is drawn in exactly the target's layers; the cube's own types apply only without a
        // target.
        return ChunkRenderTypeSet.intersection(combined, ChunkRenderTypeSet.all());
    }

    @Override
    public TextureAtlasSprite getParticleIcon(ModelData data) {
        var targetModel = targetModel(targetOf(null, data));
        if (targetModel == null) {
            return originalModel.getParticleIcon(data);
        }
        var sprite = targetModel.getParticleIcon(targetData(data));
        // A target model that gives no sprite falls back to the cube's particle sprite.
        return sprite != null ? sprite : originalModel.getParticleIcon(data);
    }

    @Override
    public net.neoforged.neoforge.common.util.TriState useAmbientOcclusion(BlockState state, ModelData data, RenderType renderType) {
        var target = targetOf(state, data);
        var targetModel = targetModel(target);
        // DEFAULT leaves ambient occlusion to the renderer's usual choice when there is no target.
        if (targetModel == null) return net.neoforged.neoforge.common.util.TriState.DEFAULT;
        return targetModel.useAmbientOcclusion(target, targetData(data), renderType);
    }

}
