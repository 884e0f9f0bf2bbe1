/*
 * Item override that, for a stack carrying a mimic target component, replaces the item's baked
 * model with a MimicItemModel. That model is built from the target state, the target's model found
 * through MimicModels, and the item's own model. Stacks without a usable target keep their own
 * model.
 */
package dev.melnerel.jpp.client;

import dev.melnerel.jpp.block.MimicBlock;
import dev.melnerel.jpp.registry.JPPDataComponents;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.block.model.ItemOverrides;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

import org.jetbrains.annotations.Nullable;

/** Shows a Mimic item as the block its {@code mimic_target} component names. */
@OnlyIn(Dist.CLIENT)
public final class MimicItemOverrides extends ItemOverrides {
    private final MimicModels models;

    public MimicItemOverrides(MimicModels models) {
        this.models = models;
    }

    @Override
    public @Nullable BakedModel resolve(BakedModel model, ItemStack stack, @Nullable ClientLevel level, @Nullable LivingEntity entity, int seed) {
        BlockState target = stack.get(JPPDataComponents.MIMIC_TARGET.get());
        // A missing component, an air target or a Mimic target all fall back to the stack's own
        // model. The Mimic case is excluded so a Mimic item never draws as another Mimic.
        if (target == null || target.isAir() || target.getBlock() instanceof MimicBlock) return model;
        // MimicItemModel draws the target's quads, so it needs a target model.
        BakedModel targetModel = models.resolve(target);
        // If MimicModels finds no model for the target, the plain item model is used. Otherwise
        // the original model is handed to MimicItemModel along with the target's.
        return targetModel == null ? model : new MimicItemModel(target, targetModel, model);
    }
}
