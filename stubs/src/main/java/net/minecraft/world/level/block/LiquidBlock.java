// Stand-in for Minecraft (not available here): only what this mod calls.
package net.minecraft.world.level.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;

/** Water or lava: a source fluid. */
public class LiquidBlock extends Block {
    public static final MapCodec<LiquidBlock> CODEC = simpleCodec(LiquidBlock::new);

    public LiquidBlock(BlockBehaviour.Properties properties) {
        super(properties.liquid());
    }

    @Override
    protected MapCodec<LiquidBlock> codec() {
        return CODEC;
    }

    @Override
    protected FluidState getFluidState(BlockState state) {
        return FluidState.SOURCE;
    }
}
