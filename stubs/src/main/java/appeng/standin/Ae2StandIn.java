// Stand-in for Applied Energistics 2 (not available here): the mod's blocks a player meets the compat code with.
package appeng.standin;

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
 * The AE2 mod as the loader constructs it: {@code ae2:drive}, a grid node host whose grid stores items (filled
 * through its item handler), and {@code ae2:wireless_access_point}, on the grid of a drive it is placed next to.
 */
public final class Ae2StandIn {
    static BlockEntityType<DriveBlockEntity> driveType;
    static BlockEntityType<WirelessAccessPointBlockEntity> accessPointType;
    private static Block drive;
    private static Block accessPoint;

    public Ae2StandIn(IEventBus modBus) {
        modBus.addListener(RegisterEvent.class, Ae2StandIn::register);
        Capabilities.ItemHandler.BLOCK.registerProvider((level, pos, state, entity, side) ->
                entity instanceof DriveBlockEntity host ? host.items : null);
    }

    private static void register(RegisterEvent event) {
        if (event.getRegistryKey() == Registries.BLOCK) {
            drive = event.register(Registries.BLOCK, id("drive"), () -> new HostBlock(DriveBlockEntity::new));
            accessPoint = event.register(Registries.BLOCK, id("wireless_access_point"), () -> new HostBlock(WirelessAccessPointBlockEntity::new));
        } else if (event.getRegistryKey() == Registries.ITEM) {
            event.register(Registries.ITEM, id("drive"), () -> new BlockItem(drive, new Item.Properties()));
            event.register(Registries.ITEM, id("wireless_access_point"), () -> new BlockItem(accessPoint, new Item.Properties()));
        } else if (event.getRegistryKey() == Registries.BLOCK_ENTITY_TYPE) {
            driveType = BlockEntityType.Builder.of(DriveBlockEntity::new, drive).build(null);
            accessPointType = BlockEntityType.Builder.of(WirelessAccessPointBlockEntity::new, accessPoint).build(null);
            event.register(Registries.BLOCK_ENTITY_TYPE, id("drive"), () -> driveType);
            event.register(Registries.BLOCK_ENTITY_TYPE, id("wireless_access_point"), () -> accessPointType);
        }
    }

    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("ae2", path);
    }

    /** A block whose block entity is made by {@code factory}. */
    private static final class HostBlock extends Block implements EntityBlock {
        private final BlockEntityType.BlockEntitySupplier<?> factory;

        HostBlock(BlockEntityType.BlockEntitySupplier<?> factory) {
            super(BlockBehaviour.Properties.of());
            this.factory = factory;
        }

        @Override
        public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
            return factory.create(pos, state);
        }

        /** Shows what the drive's grid stores, as a terminal would. */
        @Override
        protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
            // Using a drive sends its contents as a chat message here, and using an access point
            // passes. In AE2 the drive opens its cell screen and the access point its own screen.
            if (player instanceof ServerPlayer user && level.getBlockEntity(pos) instanceof DriveBlockEntity host) {
                user.sendSystemMessage(Component.literal("ME storage holds " + host.contents()));
                return InteractionResult.SUCCESS;
            }
            return InteractionResult.PASS;
        }
    }
}
