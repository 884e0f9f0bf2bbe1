package dev.melnerel.jpp.client;

import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

import org.jetbrains.annotations.Nullable;

/** Finds the baked model a Mimic block or item shows for its target block state. */
@OnlyIn(Dist.CLIENT)
public interface MimicModels {
    /** The target's block model, or {@code null} when there is no target (the Mimic then shows its own cube). */
    @Nullable
    BakedModel resolve(@Nullable BlockState target);
}
