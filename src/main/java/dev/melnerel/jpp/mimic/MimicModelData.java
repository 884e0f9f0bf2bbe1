/*
 * Defines the model property key that carries a mimic's target block state into client model data.
 */
package dev.melnerel.jpp.mimic;

import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.client.model.data.ModelProperty;

public final class MimicModelData {
    public static final ModelProperty<BlockState> TARGET = new ModelProperty<>();

    private MimicModelData() {}
}
