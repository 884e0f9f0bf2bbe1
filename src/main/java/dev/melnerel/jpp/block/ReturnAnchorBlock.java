/*
 * Block whose right-click sends a player back to the overworld, but only while the player stands
 * in a dimension recorded in the mod's saved data; elsewhere it posts a chat notice instead.
 */
package dev.melnerel.jpp.block;

import com.mojang.serialization.MapCodec;

import dev.melnerel.jpp.JppChat;
import dev.melnerel.jpp.dimension.JppDimensions;
import dev.melnerel.jpp.dimension.JppSavedData;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/**
 * Using this block inside a known mod dimension teleports the player back to the overworld.
 */
public final class ReturnAnchorBlock extends Block {
    /**
     * Codec that rebuilds the block from its properties alone, since the block has no other state;
     * codec() returns it.
     */
    public static final MapCodec<ReturnAnchorBlock> CODEC = simpleCodec(ReturnAnchorBlock::new);

    public ReturnAnchorBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends Block> codec() {
        return CODEC;
    }

    @Override
    protected InteractionResult useWithoutItem(
            BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        // Only the server checks and teleports; on the client the call goes straight to the result
        // below.
        if (player instanceof ServerPlayer serverPlayer) {
            // Outside a dimension recorded in the saved data the anchor only reports that it is inactive.
            if (JppSavedData.of(serverPlayer.server).find(level.dimension().location()).isEmpty()) {
                JppChat.tell(player, Component.translatable("justplatformplacer.chat.anchor.inactive"));
            } else {
                // A failed teleport does not propagate; it is reported in chat with the message
                // the exception carries.
                try {
                    JppDimensions.teleport(serverPlayer, Level.OVERWORLD);
                } catch (JppDimensions.DimensionException error) {
                    JppChat.tell(player, error.component());
                }
            }
        }
        // Gives SUCCESS on the client and CONSUME on the server, so the use counts as handled on
        // both sides.
        return InteractionResult.sidedSuccess(level.isClientSide);
    }
}
