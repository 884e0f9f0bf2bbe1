// Stand-in for Refined Storage (not available here): the mod's block a player meets the compat code with.
package com.refinedmods.refinedstorage.standin;

import com.refinedmods.refinedstorage.neoforge.api.RefinedStorageNeoForgeApi;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.registries.RegisterEvent;

/**
 * The Refined Storage mod as the loader constructs it: {@code refinedstorage:storage}, whose block entity offers a
 * network node container (on a network with a storage component) and an item handler to fill that storage.
 */
public final class RsStandIn {
    static BlockEntityType<StorageBlockEntity> storageType;
    private static Block storage;

    public RsStandIn(IEventBus modBus) {
        modBus.addListener(RegisterEvent.class, RsStandIn::register);
        RefinedStorageNeoForgeApi.INSTANCE.getNetworkNodeContainerProviderCapability().registerProvider((level, pos, state, entity, side) ->
                entity instanceof StorageBlockEntity provider ? provider : null);
        Capabilities.ItemHandler.BLOCK.registerProvider((level, pos, state, entity, side) ->
                entity instanceof StorageBlockEntity provider ? provider.items : null);
    }

    private static void register(RegisterEvent event) {
        ResourceLocation id = ResourceLocation.fromNamespaceAndPath("refinedstorage", "storage");
        if (event.getRegistryKey() == Registries.BLOCK) {
            // Only one block, one item and one block entity type are registered, all under a
            // single id, whereas Refined Storage registers many blocks.
            storage = event.register(Registries.BLOCK, id, StorageBlock::new);
        } else if (event.getRegistryKey() == Registries.ITEM) {
            event.register(Registries.ITEM, id, () -> new BlockItem(storage, new Item.Properties()));
        } else if (event.getRegistryKey() == Registries.BLOCK_ENTITY_TYPE) {
            storageType = BlockEntityType.Builder.of(StorageBlockEntity::new, storage).build(null);
            event.register(Registries.BLOCK_ENTITY_TYPE, id, () -> storageType);
        }
    }

    private static final class StorageBlock extends Block implements EntityBlock {
        StorageBlock() {
            super(BlockBehaviour.Properties.of());
        }

        @Override
        public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
            return new StorageBlockEntity(pos, state);
        }

        /** Shows what the network stores, as a grid would. */
        @Override
        protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
            if (player instanceof ServerPlayer user && level.getBlockEntity(pos) instanceof StorageBlockEntity storage) {
                // Sends a chat line on use, whereas a Refined Storage storage block opens its own
                // screen.
                user.sendSystemMessage(Component.literal("RS storage holds " + storage.contents()));
                return InteractionResult.SUCCESS;
            }
            return InteractionResult.PASS;
        }
    }
}
