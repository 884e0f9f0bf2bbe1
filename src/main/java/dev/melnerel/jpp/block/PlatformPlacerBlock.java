/*
 * Defines the placer block. Each placed placer gets a PlatformPlacerBlockEntity, and only server
 * levels hand it the ticker from PlacerTicks. A use on the server first records the player's UUID
 * as the placer's viewer, then sends that player the console screen payload built from the same
 * block entity. The codec rebuilds the block from its properties alone, since the block has no
 * other construction data.
 */
package dev.melnerel.jpp.block;

import com.mojang.serialization.MapCodec;

import dev.melnerel.jpp.blockentity.PlatformPlacerBlockEntity;
import dev.melnerel.jpp.execution.PlacerTicks;
import dev.melnerel.jpp.network.JppPayloads;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/**
 * The placer: its block entity holds the settings, it ticks running placements on the server, and using it
 * opens its console for the player, who becomes the viewer of its progress.
 */
public final class PlatformPlacerBlock extends BaseEntityBlock {
    public static final MapCodec<PlatformPlacerBlock> CODEC = simpleCodec(PlatformPlacerBlock::new);

    public PlatformPlacerBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        return CODEC;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new PlatformPlacerBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(
            Level level, BlockState state, BlockEntityType<T> type) {
        // Client levels get no ticker, so PlacerTicks' ticker only ever runs on the server. The
        // same ticker is returned whatever block entity type is asked for.
        return level.isClientSide ? null : PlacerTicks.ticker();
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        return RenderShape.MODEL;
    }

    @Override
    protected InteractionResult useWithoutItem(
            BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        // On the client the player is not a ServerPlayer, so nothing happens there. If the block
        // entity at pos is missing or of another class, nothing happens on either side.
        if (player instanceof ServerPlayer serverPlayer
                && level.getBlockEntity(pos) instanceof PlatformPlacerBlockEntity placer) {
            // The viewer is stored on the placer before the screen payload is sent to this player.
            placer.setViewer(serverPlayer.getUUID());
            JppPayloads.openConfigScreen(serverPlayer, placer);
        }
        // Success is reported on both sides even when no screen was opened. sidedSuccess gives
        // SUCCESS on the client, which swings the arm, and CONSUME on the server.
        return InteractionResult.sidedSuccess(level.isClientSide);
    }
}
