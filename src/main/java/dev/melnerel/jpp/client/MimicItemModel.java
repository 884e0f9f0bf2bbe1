/*
 * Item model that shows a fixed target block state. Quads come from the given geometry model for
 * that target, while display transforms come from the wrapped item model. It reports itself as its
 * only render pass and as not custom-rendered, so the ordinary item renderer draws these quads.
 */
package dev.melnerel.jpp.client;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.List;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.client.model.BakedModelWrapper;
import net.neoforged.neoforge.client.model.IDynamicBakedModel;
import net.neoforged.neoforge.client.model.data.ModelData;

public final class MimicItemModel extends BakedModelWrapper<BakedModel> implements IDynamicBakedModel {
    private final BlockState target;
    private final BakedModel geometry;

    public MimicItemModel(BlockState target, BakedModel geometry, BakedModel itemModel) {
        super(itemModel);
        this.target = target;
        this.geometry = geometry;
    }

    @Override
    public List<BakedQuad> getQuads(BlockState ignored, Direction side, RandomSource random, ModelData data, RenderType type) {
        // Always the target's full block model, regardless of the requested state or layer.
        return geometry.getQuads(target, side, random, ModelData.EMPTY, null);
    }

    @Override
    public List<BakedQuad> getQuads(BlockState ignored, Direction side, RandomSource random) {
        // The three-argument form goes through the full one, so both give the target's quads.
        return getQuads(ignored, side, random, ModelData.EMPTY, null);
    }

    @Override
    public BakedModel applyTransform(ItemDisplayContext context, PoseStack poseStack, boolean applyLeftHandTransform) {
        // The wrapped model applies the transform to the pose stack, but this model is returned so
        // the target's quads, not the wrapped model's, are drawn.
        originalModel.applyTransform(context, poseStack, applyLeftHandTransform);
        return this;
    }

    @Override
    public List<BakedModel> getRenderPasses(ItemStack itemStack, boolean fabulous) {
        return List.of(this);
    }

    @Override
    public boolean isCustomRenderer() {
        return false;
    }
}
