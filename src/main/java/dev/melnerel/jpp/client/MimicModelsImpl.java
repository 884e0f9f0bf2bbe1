package dev.melnerel.jpp.client;

import dev.melnerel.jpp.block.MimicBlock;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

import org.jetbrains.annotations.Nullable;

/**
 * Looks target models up in the client's model manager. It is made while the models bake, before the target
 * models exist, so the lookup happens on each call.
 */
@OnlyIn(Dist.CLIENT)
public final class MimicModelsImpl implements MimicModels {

    public MimicModelsImpl() {}

    @Override
    public @Nullable BakedModel resolve(@Nullable BlockState target) {
        // A Mimic target would resolve to the Mimic model itself.
        if (target == null || target.getBlock() instanceof MimicBlock) return null;
        return Minecraft.getInstance().getModelManager().getBlockModelShaper().getBlockModel(target);
    }
}
