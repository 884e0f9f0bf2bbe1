/*
 * Wraps a block-and-tint getter so that block state reads swap each Mimic block for the state
 * MimicBlock.targetAt finds for it. Every other query (fluids, block entities, shading, light,
 * tint and height) passes straight to the wrapped getter unchanged.
 */
package dev.melnerel.jpp.client;

import dev.melnerel.jpp.block.MimicBlock;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.ColorResolver;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.lighting.LevelLightEngine;
import net.minecraft.world.level.material.FluidState;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

import org.jetbrains.annotations.Nullable;

/**
 * A level as it looks: every Mimic block with a target shows as that target, everything else is the wrapped
 * level's. Targets are looked up in the wrapped level, which is a view the client target lookup knows.
 */
@OnlyIn(Dist.CLIENT)
public final class MimicAppearanceView implements BlockAndTintGetter {
    private final BlockAndTintGetter level;

    public MimicAppearanceView(BlockAndTintGetter level) {
        this.level = level;
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        // States that are not Mimic blocks skip the target lookup entirely.
        if (!(state.getBlock() instanceof MimicBlock)) return state;
        // The lookup gets the wrapped level, not this view, so it reads the raw Mimic state at pos
        // rather than an already swapped one.
        BlockState target = MimicBlock.targetAt(state, level, pos);
        // A Mimic block with no target (null) shows as itself.
        return target == null ? state : target;
    }

    @Override
    public FluidState getFluidState(BlockPos pos) {
        return level.getFluidState(pos);
    }

    @Override
    public @Nullable BlockEntity getBlockEntity(BlockPos pos) {
        // Block entities are not swapped. At a Mimic position this still gives the Mimic block's
        // own entity, even while getBlockState reports the target's state.
        return level.getBlockEntity(pos);
    }

    @Override
    public float getShade(Direction direction, boolean shade) {
        return level.getShade(direction, shade);
    }

    @Override
    public LevelLightEngine getLightEngine() {
        return level.getLightEngine();
    }

    @Override
    public int getBlockTint(BlockPos pos, ColorResolver resolver) {
        return level.getBlockTint(pos, resolver);
    }

    @Override
    public int getHeight() {
        return level.getHeight();
    }

    @Override
    public int getMinBuildHeight() {
        return level.getMinBuildHeight();
    }
}
